/*
 * Links native code and Flutter over one BasicMessageChannel. Messages from Flutter are parsed
 * from JSON into SocketData and then, by code, shown as a toast or posted to EventBus.
 * sendMessageToFlutter sends SocketData back to Flutter as JSON. Because this is an object, there
 * is only one channel, set up in onAttachedToEngine; anything sent before then is dropped, since
 * the channel is still null.
 */
package com.galmelix.boe_screen_cast.flutter

import android.util.Log

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.galmelix.boe_screen_cast.model.SocketCode
import com.galmelix.boe_screen_cast.model.SocketData

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec

import org.greenrobot.eventbus.EventBus

/**
 * 通信插件 具体管理
 */
object SocketMessageChannelPlugin : FlutterPlugin,
    BasicMessageChannel.MessageHandler<Any> {
    private var messageChannel: BasicMessageChannel<Any>? = null
    const val MESSAGE_CHANNEL_PATH = "messageChannelPath"

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        messageChannel = BasicMessageChannel(
            flutterPluginBinding.binaryMessenger,
            MESSAGE_CHANNEL_PATH, StandardMessageCodec()
        ).also {
            it.setMessageHandler(this)
        }
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }

    // 接收到Flutter的消息后，直接在这里处理
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any>) {
        Log.e("socket", "test")
        message?.let {
            Log.e("socket", it.toString())
            // The message's toString() must be SocketData JSON. Codes that no branch below matches
            // are still acknowledged.
            val data = GsonUtils.fromJson(it.toString(), SocketData::class.java)
            when (data.code) {
                SocketCode.CODE_TO_NATIVE_CONNECT_SUCCESS -> {
                    ToastUtils.showShort("连接成功")
                }

                SocketCode.CODE_CLOSE_RTSP -> {
                    EventBus.getDefault().post(data)
                }

                SocketCode.CODE_CLOSE_SOCKET -> {
                    EventBus.getDefault().post(data)
                }
            }
            // Each non-null message gets the same reply with code 10000; a null message gets no
            // reply.
            reply.reply(GsonUtils.toJson(SocketData(10000, "收到")))
        }
    }

    fun sendMessageToFlutter(socketData: SocketData) {
        messageChannel?.send(GsonUtils.toJson(socketData))
    }



}
