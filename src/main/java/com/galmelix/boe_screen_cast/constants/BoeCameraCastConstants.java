/*
 * Holds fixed values shared across the app: string keys for intents, broadcasts and stored
 * settings, media sizes and rates for capture and encoding, key names for update data, and gesture
 * thresholds. The only value computed at run time is the capture folder path, built once when the
 * class loads by appending a fixed folder to the external storage directory. Callers read the
 * fields directly, and nothing here changes after load.
 */
package com.galmelix.boe_screen_cast.constants;

import android.os.Environment;

/**
 * Boecamera的一些常量值
 */

public class BoeCameraCastConstants {

    /**
     * Action - 物理展台相关
     */
    public static final String PHYSICAL_SHOW_CAPTURE_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/com.quatatec.screensync.demo/photos/";

    /**
     * These are plain string keys, matched by exact text. The sender and the receiver must both
     * use the field rather than retyped text.
     */
    public static final String ACTION_UP_LOAD = "action_up_load";
    public static final String FILE_TRANSFER_ID = "fileId";

    public static final String ACTION_UP_LOAD_FINISH = "action_up_load_finish";
    public static final String IMAGE_PATH = "imagePath";
    public static final String ACTION_AV_FILE_PUSH_SERVER_STARTING = "action_av_file_push_server_starting";
    public static final String ACTION_AV_FILE_PUSH_SERVER_STARTED = "action_av_file_push_server_started";
    /**
     * The text is spelled differently from the field name, so any code matching it by literal must
     * copy the text exactly; referring to the constant avoids that.
     */
    public static final String RTSP_CLIENT_DISCONNECTION = "rtspClientDisconnetion";
    // RTSP服务端口
    public static final int RTSP_PORT = 8554;

    /**
     * RTSP协议和RTP协议传输相关
     */
    // RTSP服务连接超时时间
    public static final int CONNECT_TIMEOUT_TIME = 20 * 1000;

    /**
     * Extras - 点击启动的ppt文件路径索引
     */
    public static final String LOCAL_FILE_INDEX_PATH = "localFileIndexPath";

    public static final String LOCAL_FILE_PATH = "localFilePath";

    /**
     * SharePre - 设置画笔颜色
     */
    public static final String PAINT_COLOR = "color";

    /**
     * screen record
     */
    // NOTE: 设置屏幕采集的宽高---使用宽度进行采集水平PC-APP视频数据，使用高度采集垂直PC-APP视频数据
    public static final int SCREEN_CAPTURE_WIDTH = 720;
    /**
     * 720 by 1280 is portrait 9:16, the same 1.78 ratio as the 1920 by 1080 PC size below turned
     * sideways, so one axis maps onto the other by scaling alone.
     */
    public static final int SCREEN_CAPTURE_HEIGHT = 1280;
    public static final int PC_SCREEN_WIDTH = 1920;
    public static final int PC_SCREEN_HEIGHT = 1080;

    /**
     * 音频AAC编码
     */
    public static final int AAC_ENCODER_BITRATE = 128 * 1024;
    /**
     * The default rate of 16000 is one third of the 48000 rate below, and the channel count of 1
     * means mono.
     */
    public static final int MIKE_DEFAULT_SAMPLE_RATE_IN_HZ = 16000;
    public static final int MIKE_SAMPLE_CHANNELS = 1;
    public static final int MIKE_SAMPLE_RATE_IN_HZ = 48000;

    /**
     * Broadcast Action and Key
     */
    public final static String INTENT_NEED_SELF_LOAD_PPT_THUMBNAIL = "need_self_load_ppt_thumbnail";
    public final static String INTENT_NEED_SELF_LOAD_PPT_THUMBNAIL_PATH = "need_self_load_ppt_thumbnail_path";

    public final static String FROM_ACTIVITY_NAME = "from_activity_name";

    public final static String THREAD_ACTION_TRANSFER_FILE = "thread_action_transfer_file";

    /**
     * socket指令流程相关
     */
    public final static String PPT_THUMBNAIL_COLOR = "PPTColor";
    public final static String THREAD_ACTION_TRANSFER_PPT_THUMBNAIL = "thread_action_transfer_ppt_thumbnail";
    public final static String PPT_THUMBNAIL_PAGE_NUM = "pageNum";
    public final static String PPT_THUMBNAIL_END = "PPT_Thumbnail";
    public final static String PPT_THUMBNAIL_ERROR_FLAG = "errorFlag";
    /**
     * This has the same field name as SocketConstants.RECEIVER_SEND_FILE but different text, so
     * code importing both classes must qualify which one it means.
     */
    public final static String RECEIVER_SEND_FILE = "SendFile";
    public final static String PPT_THUMBNAIL_GET = "GetPPT";
    public final static String UPDATE_IV_PAR_VALUE = "filePath";
    public final static String UPDATE_IV_INTENT_ACTION = "com.intent.action.update.iv";


    /**
     * video - 播放视频分辨率
     */
    public static final int CAMERA_PREVIEW_WIDTH = 1280;
    public static final int CAMERA_PREVIEW_HEIGHT = 720;
    /**
     * The 640 by 480 fallback is 4:3, while the 1280 by 720 preview above is 16:9, so falling back
     * changes the aspect ratio as well as the size.
     */
    public static final int CAMERA_PREVIEW_WIDTH_DEFAULT = 640;
    public static final int CAMERA_PREVIEW_HEIGHT_DEFAULT = 480;

    /**
     * 屏幕录制尺寸&帧率
     */
    public static final int DFRAME_RATE = 20;
    public static final int BIT_RATE_MEDIA_CODEC = 3600000;
    public static final int I_FRAME_MEDIA_CODEC = 2;


    /**
     * 检查更新
     */
    public final static String UPDATE_VERSION = "Version";
    public final static String UPDATE_VERSION_NUM = "Num";
    public final static String UPDATE_VERSION_DES = "Des";
    public final static String UPDATE_TIME = "UpdateTime";
    public final static String UPDATE_TIME_DATE = "Date";
    public final static String UPDATE_FILE_PATH = "UpdateFilePath";
    public final static String UPDATE_FILE_PATH_PATH = "Path";
    public final static String UPDATE_LEVEL = "UpdateLevel";
    public final static String UPDATE_LEVEL_LEVEL = "Level";
    public final static String UPDATE_LEVEL_LASTVERSION = "LastVersion";
    public final static String UPDATE_LOG = "UpdateLog";
    public final static String UPDATE_LOG_LOG = "Log";

    /**
     * 手势 - 物理展台显示范围上下阈值
     */
    public static final float PHYSICAL_SHOW_TOP_THRESHOLD = (float) (80f / 2.5f);
    /**
     * The top threshold works out to 80 / 2.5 = 32.0, well below the bottom one of 84.0, which
     * leaves a band between them.
     */
    public static final float PHYSICAL_SHOW_BUTTOM_THRESHOLD = 84.0f;

}
