package com.galmelix.boe_screen_cast.model

/**
 * Integer codes used in SocketData.code by both sides of the Flutter channel. 1000 to 1002 are
 * sent to Flutter, 200 and 1003 come from it, and 1103 goes both ways.
 */
object SocketCode {
    //app 投送码
    const val CODE_TO_FLUTTER_SEND_RTSP_ADDR = 1000
    //摄像头投送码
    const val CODE_TO_FLUTTER_SEND_RTSP_ADDR_CAMERA = 1001
    //发送设备名
    const val CODE_TO_FLUTTER_SEND_DEVICE_NAME = 1002
    //来自flutter 关闭rtsp
    const val CODE_CLOSE_RTSP = 1003

    const val CODE_TO_NATIVE_CONNECT_ERROR = 400
    const val CODE_TO_NATIVE_CONNECT_SUCCESS = 200
    const val CODE_CLOSE_SOCKET = 1103

}
