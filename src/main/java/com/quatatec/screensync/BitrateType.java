/*
 * Integer codes 1, 2 and 3 name the high, middle and low bitrate tiers.
 */
package com.quatatec.screensync;

/**
 * 带宽规格
 *
 */
public final class BitrateType {
    public final static int BITRATE_HIGH = 0x00000001;
    public final static int BITRATE_MIDDLE = 0x00000002;
    public final static int BITRATE_LOW = 0x00000003;
}
