// Stand-in for photo_manager (com.fluttercandies.photo_manager.core.utils checkDirs and
// getOrientationDegrees): file helpers of the save utilities.
package com.fluttercandies.photo_manager.core.utils

import android.media.ExifInterface
import java.io.File
import java.io.IOException
import java.io.InputStream

/** Makes the directory this file path sits in, when it is missing. */
fun String.checkDirs() {
    val dir = File(this).parentFile ?: return
    if (!dir.exists()) {
        dir.mkdirs()
    }
}

/** The rotation that the stream's EXIF orientation asks for (0 when it has none). Reads the stream. */
fun InputStream.getOrientationDegrees(): Int {
    val orientation = try {
        ExifInterface(this).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    } catch (e: IOException) {
        ExifInterface.ORIENTATION_NORMAL
    }
    return when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
        ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
        ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
        else -> 0
    }
}
