package com.quatatec.screensync.Utils;

import android.os.Build;

/**
 * Device maker and model, as Build reports them.
 */
public class DevicesUtils {
    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
