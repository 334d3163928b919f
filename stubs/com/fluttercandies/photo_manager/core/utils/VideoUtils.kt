// Stand-in for photo_manager (com.fluttercandies.photo_manager.core.utils.VideoUtils): a media
// file's size and duration, read with the platform's MediaPlayer.
package com.fluttercandies.photo_manager.core.utils

import android.media.MediaPlayer
import android.util.Log

object VideoUtils {
    class VideoInfo(val width: Int, val height: Int, val duration: Int)

    /** All zero when the player can't open the file. */
    fun getPropertiesUseMediaPlayer(path: String): VideoInfo {
        val player = MediaPlayer()
        return try {
            player.setDataSource(path)
            player.prepare()
            VideoInfo(player.videoWidth, player.videoHeight, player.duration)
        } catch (e: Exception) {
            Log.w("VideoUtils", "can't read $path", e)
            VideoInfo(0, 0, 0)
        } finally {
            player.release()
        }
    }
}
