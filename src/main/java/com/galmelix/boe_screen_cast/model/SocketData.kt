package com.galmelix.boe_screen_cast.model

/**
 * 传输数据包
 */
data class SocketData(
    var code: Int,
    var data: String,
    var platform: String = "android"
)
