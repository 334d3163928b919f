/*
 * Connects a Flutter method channel named boe_aliyun_oss_plugin to the Alibaba Cloud OSS Android
 * SDK for resumable file uploads. Dart must call initialize first, which builds the shared
 * OSSClient and credential provider. Each upload then starts an async task keyed by a
 * caller-chosen uuid, and its progress, success and failure go back to Dart as upload_progress,
 * upload_success and upload_fail calls on the UI thread. Each uuid has its own checkpoint
 * directory, and the uploadTasks map lets cancel_upload and user_logout reach running tasks. After
 * user_logout, upload returns false until initialize runs again.
 */
package com.galmelix.oss.plugin.boe_aliyun_oss_plugin

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.sytadex.aliyun_oss.FileUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class BoeAliyunOssPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {

  private lateinit var channel: MethodChannel
  /**
   * Set in onAttachedToActivity and cleared in onDetachedFromActivity. It is the Context for
   * OSSClient and the route to the UI thread, so while it is null no callback result reaches Dart.
   */
  private var activity: Activity? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "boe_aliyun_oss_plugin")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "initialize" -> {
        initialize(call, result)
      }
      "upload" -> {
        upload(call, result)
      }
      "calculate_md5" -> {
        calculateMd5(call, result)
      }
      "cancel_upload" -> {
        cancelUploadMethodCall(call, result)
      }
      "user_logout" -> {
        userLogoutMethodCall(call, result)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
      activity= binding.activity
  }

  override fun onDetachedFromActivity() {
    activity=null
  }

  private fun calculateMd5(call: MethodCall, result: Result) {
    val filePath:String?=call.argument("filePath")
    // Hashing runs on a new thread to keep the platform thread free. A null path or an IOException
    // yields an empty string, and if activity is null the reply is never sent.
    Thread{
      var md5=""
      try {
        if (filePath!=null){
          md5= BinaryUtil.calculateMd5Str(filePath)
        }
      } catch (e: IOException) {
        e.printStackTrace()
      } finally {
        activity?.runOnUiThread{
          result.success(md5)
        }
      }
    }.start()



  }


  private var cmsOSSAuthCredentialsProvider: CmsOSSAuthCredentialsProvider? = null
  private var oss:OSSClient? = null
  var bucket:String?=null

  /**
   * A fresh credential provider is built from the passed token values on every call. Only the
   * first call, or the first call after user_logout, reads endpoint and bucket and creates the
   * client, which needs a non-null activity. Later calls only swap in the new provider.
   */
  private fun initialize(call: MethodCall, result: Result) {
    Log.d("初始化上传库",call.method)
    OSSLog.enableLog()
    val accessKeyId:String? = call.argument("accessKeyId")
    val accessKeySecret:String? = call.argument("accessKeySecret")
    val securityToken:String? = call.argument("securityToken")
    val expiration:String? = call.argument("expiration")
    Log.d("initialize","accessKeyId $accessKeyId ")
    Log.d("initialize","expiration $expiration ")
    cmsOSSAuthCredentialsProvider = CmsOSSAuthCredentialsProvider()
    cmsOSSAuthCredentialsProvider!!.setGenerateTokenResponse(expiration,accessKeyId,accessKeySecret, securityToken)
    if (oss==null) {
      val endpoint:String? = call.argument("endpoint")
      bucket = call.argument("bucket")
      Log.d("initialize","endpoint $endpoint ")
      Log.d("initialize","bucket $bucket ")
      val conf = ClientConfiguration()
      // 20 * 1000 ms is 20 seconds, and the socket timeout below uses the same value.
      conf.connectionTimeout = 20 * 1000 // 连接超时
      conf.socketTimeout = 20 * 1000 // Socket超时
      conf.maxConcurrentRequest = 2 // 最大并发请求数
      conf.maxErrorRetry = 3 // 失败后最大重试次数
      oss = OSSClient(activity, endpoint, cmsOSSAuthCredentialsProvider, conf)
      // The checkpoint root is set only when the client is created, under the app's private files
      // directory.
      rootRecordDirectory=activity!!.filesDir.absolutePath+"/boe/oss_record/"
    }else{
      oss!!.updateCredentialProvider(cmsOSSAuthCredentialsProvider)
    }
    result.success(true)
  }



  /**
   * 断点文件的主目录
   */
  private var rootRecordDirectory:String?=null

  /**
   * Maps each uuid to its running task. Entries are added by upload, removed by the completion
   * callbacks and emptied by user_logout.
   */
  private val uploadTasks=HashMap<String?,OSSAsyncTask<ResumableUploadResult>>()

  /**
   * Replies true as soon as the task is queued; the outcome arrives later through the channel
   * callbacks.
   */
  private fun upload(call: MethodCall, result: Result){
    if (oss==null){
      result.success(false)
      return
    }
    val fileName:String? = call.argument("fileName")
    val filePath:String? = call.argument("filePath")
    val objectKey:String? = call.argument("objectKey")
    val uuid:String? = call.argument("uuid")
    Log.d("upload","fileName $fileName ")
    Log.d("upload","filePath $filePath ")
    Log.d("upload","objectKey $objectKey ")
    Log.d("upload","uuid $uuid ")
    Log.d("objectKey","objectKey $objectKey ")

//    如果他已经有了，则应该把之前的暂停
    if(uploadTasks.containsKey(uuid)){
      Log.d("相同uuid","***已经有uuid = $uuid 的任务在执行，应该把它暂停了")
    }

    /*设置断点续传存储目录，保证每个任务不能冲突*/
    val recordFile:File = getRecordDir(uuid)
    Log.d("断点文件夹","${recordFile.absolutePath}, 存在: ${recordFile.exists()}")
    if (!recordFile.exists()){
      Log.d("创建文件夹","结果: ${recordFile.mkdirs()}")
    }

    val uri = Uri.fromFile(File(filePath))
    val meta= ObjectMetadata()

    try {
      // URL-encoding the name as UTF-8 lets non-ASCII file names travel in an HTTP metadata
      // header.
      meta.addUserMetadata("x-oss-meta-file-name", URLEncoder.encode(fileName,"utf-8"))
    } catch (e: UnsupportedEncodingException) {
      e.printStackTrace()
    }

    val resumableUploadRequest = ResumableUploadRequest(bucket, objectKey, uri, meta,recordFile.absolutePath)

    // 2 * 1024 * 1024 = 2,097,152 bytes per part, so a 10 MB file goes up in 5 parts.
    resumableUploadRequest.partSize = 2 * 1024 * 1024L
    // Parts already uploaded are kept on cancel, which matches onFailure keeping the checkpoint
    // directory for cancelled tasks, so a later resume is possible.
    resumableUploadRequest.setDeleteUploadOnCancelling(false)
    resumableUploadRequest.setCRC64(OSSRequest.CRC64Config.YES)
    // The channel is invoked on the UI thread, with the uuid, the bytes sent and the total size.
    resumableUploadRequest.progressCallback =
            OSSProgressCallback<ResumableUploadRequest> { request, currentSize, totalSize ->

              if (request is ResumableUploadRequest) {
                val uploadId=request.uploadId
                Log.d("上传id","${uploadId}")
              }

              if (activity != null) {
                activity!!.runOnUiThread {
                  channel.invokeMethod("upload_progress", object : HashMap<String?, Any?>() {
                    init {
                      put("uuid", uuid)
                      put("totalBytesSent", currentSize)
                      put("totalBytesExpectedToSend", totalSize)
                    }
                  })
                }
              }
            }


    // The callbacks keep this client, since user_logout may null the field before they run.
    val client=oss!!
    val task=client.asyncResumableUpload(resumableUploadRequest, object : OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
      override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult) {
        // presignPublicObjectURL builds the object's public URL from the bucket and key.
        val remotePath = client.presignPublicObjectURL(resumableUploadRequest.bucketName, objectKey)
        Log.d("成功", "uuid = $uuid , remotePath = $remotePath")
        if (activity != null) {
          activity!!.runOnUiThread {
            // On success, both the map entry and the checkpoint directory are dropped, because
            // nothing is left to resume.
            uploadTasks.remove(uuid)
            FileUtil.deleteFile(getRecordDir(uuid))
            channel.invokeMethod("upload_success", object : HashMap<String?, Any?>() {
              init {
                put("uuid", uuid)
                put("remotePath", remotePath)
                put("result", result.location)
              }
            })
          }
        }
      }
      // A cancelled task also ends here, with a ClientException whose isCanceledException is true.
      // A service status of 403 is passed on as signFailed.
      override fun onFailure(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        // 请求异常。
        var canceled=false
        var signFailed=false
        if (clientException != null) {
          canceled=clientException.isCanceledException
          // 本地异常，如网络异常等。
          Log.d("客户端错误",clientException.toString()+", 是否取消任务的错误: "+clientException.isCanceledException)
        }
        if (serviceException != null) {
          signFailed=serviceException.statusCode==403
          // 服务异常。
          Log.d("服务端错误",serviceException.toString())
        }
        if (activity != null) {
          activity!!.runOnUiThread {
            uploadTasks.remove(uuid)
            // The checkpoint survives only a cancellation, so it can be resumed. Any other failure
            // deletes it, so the next attempt starts from zero.
            if (!canceled){
              FileUtil.deleteFile(getRecordDir(uuid))
            }
            channel.invokeMethod("upload_fail", object : HashMap<String?, Any?>() {
              init {
                put("uuid", uuid)
                // The service exception's text is preferred. If both exceptions are null, the text
                // is "null".
                put("error", (serviceException ?: clientException).toString())
                put("canceled", canceled)
                put("signFailed", signFailed)
              }
            })
          }
        }
      }

    })
    uploadTasks[uuid]=task
    result.success(true)

  }

  /**
   * delete counts only when the argument equals the Boolean true, and the checkpoint is deleted
   * even if no task exists. The reply is the uuid when a task was found, or null otherwise. The
   * cancelled task's onFailure later removes the entry and sends upload_fail with canceled true.
   */
  private fun cancelUploadMethodCall(call: MethodCall, result: Result){
    val uuid=call.argument<String>("uuid")
    val delete=call.argument<Any>("delete")==true
    if (delete){
      FileUtil.deleteFile(getRecordDir(uuid))
    }
    val findTask = uploadTasks[uuid]
    if (findTask!=null){
      findTask.cancel()
      result.success(uuid)
    }else{
      result.success(null)
    }
  }

  /**
   * Cancels every task that is neither cancelled nor completed, then drops all client state. The
   * failure callbacks of cancelled tasks still run, using the client each one captured.
   */
  private fun userLogoutMethodCall(call: MethodCall, result: Result){
    uploadTasks.values.forEach{
      if (!it.isCanceled&&!it.isCompleted){
        it.cancel()
      }
    }
    uploadTasks.clear()
    bucket=null
    oss=null
    cmsOSSAuthCredentialsProvider=null
    result.success(true)
  }


  /**
   * uuid作为唯一的key保存对应上传的一些中间文件
   */
  private fun getRecordDir(uuid:String?):File{
    // If initialize has not created a client, the root is null and toString turns it into the text
    // "null"; a null uuid likewise becomes "null".
    return File(rootRecordDirectory.toString()+ File.separator + uuid)
  }

}
