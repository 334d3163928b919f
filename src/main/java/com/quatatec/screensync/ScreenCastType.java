package com.quatatec.screensync;

/**
 * 投屏质量模式
 */
public final class ScreenCastType {
    /**
     * 标清模式
     */
    public final static int SCREEN_CAST_TYPE_ROUGH = 0x00000001;
    /**
     * 高清模式
     */
    public final static int SCREEN_CAST_TYPE_FINE = 0x00000002;
}
