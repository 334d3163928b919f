/*
 * Hosts the Flutter UI and answers a method channel the Dart side uses to open casting screens,
 * read and join Wi-Fi networks, and save audio to shared storage. configureFlutterEngine
 * initialises the utility library, registers the generated and socket plugins and installs the
 * handler. Each method name maps to one branch, and unknown names get notImplemented. After a
 * successful Wi-Fi join a network listener is registered, so later Wi-Fi connections pass the
 * network from WifiUtils2 to bindNetwork; onDestroy unregisters it.
 */
package com.galmelix.yiyunasst.yiyunasst

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.galmelix.boe_screen_cast.flutter.SocketMessageChannelPlugin
import com.galmelix.boe_screen_cast.ui.activity.MainCastActivity
import com.galmelix.boe_screen_cast.ui.activity.ScreenCastActivity
import com.galmelix.boe_screen_cast.ui.services.BoeScreenCastService
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {


    /**
     * Only Wi-Fi connections trigger binding; disconnects and other network types are ignored, and
     * a null network is skipped.
     */
    private val mNetworkListener =
        object : NetworkUtils.OnNetworkStatusChangedListener {
            override fun onDisconnected() {}
            override fun onConnected(networkType: NetworkUtils.NetworkType?) {
                if (networkType == NetworkUtils.NetworkType.NETWORK_WIFI) {
                    val network = WifiUtils2.getNetwork(this@MainActivity)
                    if(network!=null){
                        WifiUtils2.bindNetwork(this@MainActivity,network)
                    }
                }
            }
        }
   companion object{
       private const val TAG = "MainActivity"
   }
    private val METHOD_CHANNEL_MAIN_APP: String = "method_channel_main_app"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Runs first because the NetworkUtils calls in the handler and listener rely on this
        // initialisation.
        Utils.init(application)
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        flutterEngine.plugins.add(SocketMessageChannelPlugin)


        MethodChannel(flutterEngine.dartExecutor, METHOD_CHANNEL_MAIN_APP)
            .setMethodCallHandler { call, result ->
                if(call.method=="jumpToActivity"){
                    val data = call.argument<String>("data") ?: ""
                    // While casting is active, the cast screen is reopened and the call is
                    // answered notImplemented, which Dart sees as a MissingPluginException;
                    // otherwise MainCastActivity starts with data, and the call returns data.
                    if(BoeScreenCastService.isCastScreen){
                        ScreenCastActivity.goHere(this,false)
                        result.notImplemented()
                    }else{
                        val intent = Intent(this,MainCastActivity::class.java)
                        intent.putExtra("data",data)
                        startActivity(intent)
                        result.success(data)
                    }
                }else if(call.method=="getWifiName"){
                    //获取当前WiFi名称
                    if(NetworkUtils.getWifiEnabled()){
                        result.success(WifiUtils2.getWifiSSID(this))
                    }else{
                        result.success("")
                    }
                }
                else if(call.method=="connectToWifi"){
                    val wifiName = call.argument<String>("ssid") ?: ""
                    val wiFiPwd = call.argument<String>("password") ?: ""
                    // Flutter rejects a second reply on one result, so this flag lets only the
                    // first callback answer. All replies are posted to the main looper, where the
                    // result must be answered, so the flag is read and written on one thread.
                    var isCallBack = false
                    WifiUtils2.connectWifiApByNameAndPwd(this,wifiName,wiFiPwd){connnectResult ->
                        if(connnectResult){
                            Log.e(TAG, "connnectResult: true", )
                            Handler(Looper.getMainLooper()).post {
                                if(!isCallBack){
                                    result.success(true)
                                    isCallBack=true
                                }
                            }
                            //监听网络状态变化
                            NetworkUtils.unregisterNetworkStatusChangedListener(mNetworkListener);
                            NetworkUtils.registerNetworkStatusChangedListener(mNetworkListener);

                        }else{
                            Log.e(TAG, "connnectResult: false", )
                            Handler(Looper.getMainLooper()).post {
                                if(!isCallBack){
                                    result.success(false)
                                    isCallBack=true
                                }
                            }
                        }
                    }
                }
                else if(call.method=="saveAudio"){
                    val path = call.argument<String>("path") ?: ""
                    val title = call.argument<String>("title") ?: ""
                    // Both branches target the Music directory. The returned entity is not used,
                    // and Dart receives an empty string once saving returns.
                    if (Build.VERSION.SDK_INT< Build.VERSION_CODES.Q){
                        AudioSaveUtils.saveAudio(this, path, title, Environment.DIRECTORY_MUSIC)
                        result.success("")
                    } else {
                        AudioSaveUtils.saveAudioQ(this, path, title, Environment.DIRECTORY_MUSIC)
                        result.success("")
                    }
                }else{
                    result.notImplemented()
                }
            }

    }

    override fun onDestroy() {
        // Removes the listener before the activity goes away, so connection events no longer reach
        // it.
        NetworkUtils.unregisterNetworkStatusChangedListener(mNetworkListener);
        super.onDestroy()
    }

}
