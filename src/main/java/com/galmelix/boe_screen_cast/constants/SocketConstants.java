/*
 * Defines the socket side of the device link: port numbers, status words, string tags for response
 * handling, and the byte codes of the binary packet protocol. Each packet code is two bytes, where
 * the first groups related commands and the second picks one within the group. Packets are marked
 * by the HEAD bytes at the front and the single END byte at the back. Many response codes reuse
 * the exact bytes of their request, so a code alone does not tell a request from a reply; the
 * direction of the message does. The string tags and Action names are plain keys, compared by
 * text.
 */
package com.galmelix.boe_screen_cast.constants;

/**
 * Socket相关的常量
 */
public class SocketConstants {
    /**
     * socket连接的端口号
     */
    public static int SERVER_PORT = 13426;
    /**
     * SERVER_PORT above is not final, so it can be reassigned at run time and every reader sees
     * the new value, but this port is fixed. PORT below is kept as a string, so it must be parsed
     * before it can be used as a number.
     */
    public static final int SERVER_PORT_PPT = 13433;
    public static final String PORT = "9844";

    /**
     * PPT开闭的值
     */
    public static final String STATUS_OPEN = "On";
    /**
     * On and Off are capitalised, while the three statuses below are lower case; comparisons with
     * equals are case sensitive.
     */
    public static final String STATUS_CLOSE = "Off";
    public final static String STATUS_EXIST = "exist";
    public final static String STATUS_NO = "no";
    public final static String STATUS_OK = "ok";
    /**
     * 手机和平板传递数据协议相关
     */
    public final static String RECEIVER_DEVICE_SEARCH = "DEVICE_SEARCH_RESPONSE";
    public final static String RECEIVER_DEVICE_REGISTERED = "DEVICE_REGISTERED_RESPONSE";
    public final static String RECEIVER_PROTOCOL_VERSION = "PROTOCOL_VERSION_RESPONSE";
    public final static String RECEIVER_SHARE_SCREEN = "SHARE_SCREEN_RESPONSE";
    public final static String RECEIVER_REMOTE_CONTROL = "REMOTE_CONTROL_RESPONSE";
    public final static String RECEIVER_FILE_TRANSFER = "FILE_TRANSFER_RESPONSE";
    public final static String STARTTRANS_FILE_TRANSFER = "FILE_STARTTRANS_RESPONSE";
    public final static String RECEIVER_SEND_FILE = "SEND_FILE_RESPONSE";
    public final static String RECEIVER_FILE_SWITCH = "FILE_SWITCH_RESPONSE";
    public final static String RECEIVER_PPT_COURSEWARE = "PPT_COURSEWARE_RESPONSE";
    public final static String RECEIVER_PPT_PLAY = "PPT_PLAY_RESPONSE";
    public final static String RECEIVER_PPT_PAGE_TURN = "PPT_PAGE_TURN_RESPONSE";
    public final static String RECEIVER_PPT_STATUS = "PPT_STATUS_RESPONSE";
    public final static String RECEIVER_PPT_STEP = "PPT_STEP_RESPONSE";
    public final static String RECEIVER_DELETE_HANDWRITING = "DELETE_HANDWRITING_RESPONSE";
    public final static String RECEIVER_MOBILE_BOOTH = "MOBILE_BOOTH_RESPONSE";
    public final static String RECEIVER_WHITE_BOARD = "WHITE_BOARD_RESPONSE";
    public final static String RECEIVER_WHITE_PAGE_TURN = "WHITE_PAGE_TURN_RESPONSE";
    public final static String RECEIVER_SHARE_SCREEN_QUICK = "SHARE_SCREEN_QUICK_RESPONSE";
    public final static String RECEIVER_SHARE_SCREEN_DIRECTION = "SHARE_SCREEN_DIRECTION_RESPONSE";
    public final static String RECEIVER_CAPABILITIES = "CAPABILITIES_RESPONSE";
    public final static String RESPONSE_SUBCMD = "responseSubCmd";// 判断是第几步发送
    public final static String RECEIVER_PPT_THUMBNAILS = "PPT_THUMBNAILS_RESPONSE";
    public final static String RECEIVER_PPT_STATUS_CHANGE = "PPT_STATUS_CHANGE_RESPONSE";
    public final static String RECEIVER_PPT_QUERYTHUMB = "PPT_QUERYTHUMB_RESPONSE";
    public final static String RECEIVER_AUDIO_VIDEO_CURRENT_PROCESS =
            "RECEIVER_AUDIO_VIDEO_CURRENT_PROCESS";

    /**
     * socket相关协议
     */
    public final static byte[] HEAD = {0x4f, 0x64, 0x69, 0x6e};// 包头
    /**
     * This is a single zero byte. Together with the four HEAD bytes above, it adds five bytes of
     * framing around each packet's content.
     */
    public final static byte[] END = {0x00};// 包尾
    public static final byte[] DEVICE_SEARCH = {0x10, 0x03};//局域网搜索指令
    /**
     * Search and registration are the codes whose reply differs from the request: search goes from
     * 0x03 up to 0x04, and registration from 0x02 down to 0x01.
     */
    public static final byte[] DEVICE_SEARCH_RESPONSE = {0x10, 0x04};
    public static final byte[] DEVICE_REGISTERED = {0x10, 0x02};//设备注册指令
    public static final byte[] DEVICE_REGISTERED_RESPONSE = {0x10, 0x01};

    public static final byte[] PROTOCOL_VERSION = {0x11, 0x01};//协议版本指令
    /**
     * Here the reply equals the request, as it does for most codes below, so which side sent the
     * packet decides its meaning.
     */
    public static final byte[] PROTOCOL_VERSION_RESPONSE = {0x11, 0x01};


    // 设备注销
    public static final byte[] DEVICE_UNREGISTERED = {0x12, 0X01};

    public static final byte[] SHARE_SCREEN = {0x20, 0x01};//投屏指令
    public static final byte[] SHARE_SCREEN_RESPONSE = {0x20, 0x01};

    public static final byte[] SHARE_SCREEN_QUICK = {0x21, 0x01};//快速投屏指令
    public static final byte[] SHARE_SCREEN_QUICK_RESPONSE = {0x21, 0x01};

    public static final byte[] SHARE_SCREEN_DIRECTION = {0x22, 0x01};//画面方向
    public static final byte[] SHARE_SCREEN_DIRECTION_RESPONSE = {0x22, 0x01};

    public static final byte[] REMOTE_CONTROL = {0x30, 0x01};//平板远程控制手机指令
    public static final byte[] REMOTE_CONTROL_RESPONSE = {0x30, 0x01};

    public static final byte[] MOUSE_KEYBOARD = {0x31, 0x02};//鼠标键盘控制平板

    /**
     * Group 0x40 covers file transfer: second byte 0x00 serves the request and its reply, 0x01 the
     * send-file reply, and 0x02 the stop command.
     */
    public static final byte[] FILE_TRANSFER_REQUEST = {0x40, 0x00};//文件传输请求指令
    public static final byte[] FILE_TRANSFER_RESPONSE = {0x40, 0x00};
    public static final byte[] SEND_FILE_RESPONSE = {0x40, 0x01};
    public static final byte[] STOP_FILE_TRANSFER = {0x40, 0x02};

    public static final byte[] FILE_SWITCH = {0x42, 0x01};//切换指令
    public static final byte[] FILE_SWITCH_RESPONSE = {0x42, 0x01};

    /**
     * Group 0x44 numbers its six media controls consecutively from 0x00 to 0x05, and the last one
     * is the progress report.
     */
    public static final byte[] VIDEO_PROGRESS = {0x44, 0x00};//视频播放进度控制指令
    public static final byte[] VIDEO_VOLUME = {0x44, 0x01};//视频播放音量控制指令
    public static final byte[] VIDEO_SUSPEND = {0x44, 0x02};//视频播放暂停/播放状态控制指令
    public static final byte[] VIDEO_PLAY = {0x44, 0x03};//视频播放状态控制指令
    public static final byte[] VIDEO_SPEED = {0x44, 0x04};//视频播放倍率控制指令
    public static final byte[] AUDIO_VIDEO_CURRENT_PROCESS = {0x44, 0x05};//视/音频当前播放进度返回指令

    public static final byte[] PPT_PLAY = {0x45, 0x00};//平板端使用ppt展示指令
    public static final byte[] PPT_PLAY_RESPONSE = {0x45, 0x00};
    public static final byte[] PPT_PAGE_TURN = {0x45, 0x02};// PPT翻页指令
    public static final byte[] PPT_PAGE_TURN_RESPONSE = {0x45, 0x02};
    public static final byte[] PPT_STEP = {0x45, 0x03};// PPT步进指令
    public static final byte[] PPT_STEP_RESPONSE = {0x45, 0x03};
    public static final byte[] PPT_STATUS = {0x45, 0x04};//查询 PPT 播放状态指令
    public static final byte[] PPT_STATUS_RESPONSE = {0x45, 0x04};
    public static final byte[] PPT_STATUS_CHANGE = {0x45, 0x05};// PPT播放状态改变
    public static final byte[] PPT_STATUS_CHANGE_RESPONSE = {0x45, 0x05};
    public static final byte[] PPT_THUMBNAILS = {0x45, 0x06};// 获取ppt缩略图
    /**
     * Unlike the other PPT codes, the thumbnail reply uses second byte 0x07, one above the 0x06
     * request.
     */
    public static final byte[] PPT_THUMBNAILS_RESPONSE = {0x45, 0x07};//返回PPT 缩略图指令

    public static final byte[] ADD_HANDWRITING = {0x50, 0x00};//增加手写笔记
    public static final byte[] DELETE_HANDWRITING = {0x50, 0x01};//删除手写笔记
    public static final byte[] DELETE_HANDWRITING_RESPONSE = {0x50, 0x01};

    public static final byte[] MOBILE_BOOTH = {0x60, 0x01};//手机开启物理展台
    public static final byte[] MOBILE_BOOTH_RESPONSE = {0x60, 0x01};

    public static final byte[] WHITE_BOARD = {0x70, 0x01};//白板
    public static final byte[] WHITE_BOARD_RESPONSE = {0x70, 0x01};

    public static final byte[] WHITE_PAGE_TURN = {0x70, 0x01};//白板翻页
    public static final byte[] WHITE_PAGE_TURN_RESPONSE = {0x70, 0x01};

    /**
     * 0xf0 is 240, which is above the byte maximum of 127, so the cast is required and the stored
     * value is -16. Comparisons against received bytes must apply the same cast.
     */
    public static final byte[] SCREENCAP = {(byte) 0xf0, 0x02};
    public static final byte[] SCREENCAP_RESPONSE = {(byte) 0xf0, 0x02};

    public static final byte[] SPOTLIGHT = {(byte) 0xf0, 0x03};
    public static final byte[] SPOTLIGHT_RESPONSE = {(byte) 0xf0, 0x03};

    /**
     * Socket状态的Action
     */
    public static final String SOCKET_EXCEPTION = "SocketExcption";
    /**
     * These are the Action names for socket state changes. Their texts mix styles
     * (SOCKET_RE_CONNECT is upper case while the others are not), so match them through the
     * constants.
     */
    public static final String SOCKET_DISCONNECTION = "SocketDisconnection";
    public static final String SOCKET_CONNECT_SUCCESS = "SocketConnectionSuccess";
    public static final String SOCKET_RE_CONNECT = "SOCKET_RE_CONNECT";
    public static final String SOCKET_TIME_OUT = "SocketTimeOut";

    /**
     * This has the same text as SharedPreConstants.INTENT_IP, so either constant reaches the same
     * entry.
     */
    public final static String INTENT_IP = "intentIp";
    /**
     * This is the same text as SharedPreConstants.INTENT_PORT, so either constant reaches the same
     * entry.
     */
    public final static String INTENT_PORT = "intentPort";


}
