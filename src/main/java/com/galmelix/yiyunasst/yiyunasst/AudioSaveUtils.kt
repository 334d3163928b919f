/*
 * Copies an audio file at a given path into the shared MediaStore audio collection and returns the
 * matching AssetEntity, or null when the insert gives no URI. saveAudioQ inserts a row with
 * metadata and an optional relative path, then streams the file's bytes into the new content URI.
 * saveAudio registers the source path directly when it already lies under external storage.
 * Otherwise it renames the provider-created file to the title, points DATA at the new path and
 * copies the bytes there. Both read the MIME type and duration before inserting and notify
 * observers of the URI afterwards.
 */
package com.galmelix.yiyunasst.yiyunasst

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.fluttercandies.photo_manager.core.entity.AssetEntity
import com.fluttercandies.photo_manager.core.utils.AndroidQDBUtils
import com.fluttercandies.photo_manager.core.utils.DBUtils
import com.fluttercandies.photo_manager.core.utils.VideoUtils
import com.fluttercandies.photo_manager.core.utils.checkDirs
import com.fluttercandies.photo_manager.core.utils.getOrientationDegrees
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLConnection

object AudioSaveUtils {
    /**
     * Save audio to gallery on android q or later.
     */
    fun saveAudioQ(
        context: Context,
        path: String,
        title: String,
        relativePath: String?,
    ): AssetEntity? {
        path.checkDirs()
        var stream = FileInputStream(path)
        val current = System.currentTimeMillis()
        // DATE_ADDED and DATE_MODIFIED are in seconds and DATE_TAKEN in milliseconds, e.g.
        // 1,700,000,000,123 ms gives date 1,700,000,000 and DATE_TAKEN 1,700,000,000,000, dropping
        // the sub-second part.
        val date = current / 1000
        val resolver: ContentResolver = context.contentResolver
        val orientation = stream.getOrientationDegrees()

        // Reading the orientation consumes the stream, so it is reopened afterwards.
        fun refreshInputStream(filePath: String) {
            stream.close()
            stream = FileInputStream(filePath)
        }

        refreshInputStream(path)
        // The JDK guesser returns null for streams without mark support, such as FileInputStream,
        // and the type then becomes audio/ plus the extension, e.g. song.mp3 gives audio/mp3.
        val type = URLConnection.guessContentTypeFromStream(stream)
            ?: "audio/" + File(path).extension
        val duration = VideoUtils.getPropertiesUseMediaPlayer(path).duration

        val values = ContentValues().apply {
            put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)
            put(MediaStore.Audio.Media.TITLE, title)
            put(MediaStore.Audio.Media.DISPLAY_NAME, title)
            put(MediaStore.Audio.Media.MIME_TYPE, type)
            put(MediaStore.Audio.Media.DATE_ADDED, date)
            put(MediaStore.Audio.Media.DATE_MODIFIED, date)
            put(MediaStore.Audio.Media.DATE_TAKEN, date * 1000)
            put(MediaStore.Audio.Media.DURATION, duration)
            put(MediaStore.Audio.Media.ORIENTATION, orientation)
            // When relativePath is null the column is not set, and MediaStore decides the location
            // itself.
            if (relativePath != null) {
                put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath)
            }
        }

        val uri: Uri? = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
        if (uri != null) {
            // Bytes go into the provider-owned file behind the URI, and use closes both streams;
            // if openOutputStream returns null, the row is still notified and returned without
            // content.
            resolver.openOutputStream(uri)?.use {
                stream.use { input ->
                    input.copyTo(it)
                }
            } ?: let {
                stream.close()
                resolver.notifyChange(uri, null)
                val id = ContentUris.parseId(uri)
                return AndroidQDBUtils.getAssetEntity(context, id.toString())
            }
            // The id is the URI's last path segment and is used to read the new row back as an
            // AssetEntity.
            resolver.notifyChange(uri, null)
            val id = ContentUris.parseId(uri)
            return AndroidQDBUtils.getAssetEntity(context, id.toString())
        }
        // Reached only when insert returned null, so the caller gets null and no row exists.
        stream.close()
        return null
    }

    /**
     * Insert an audio to gallery.
     */
    fun saveAudio(
        context: Context,
        path: String,
        title: String,
        relativePath: String?,
    ): AssetEntity? {
        path.checkDirs()
        val stream = FileInputStream(path)
        val resolver: ContentResolver = context.contentResolver
        val current = System.currentTimeMillis()
        val date = current / 1000
        // With root /storage/emulated/0, a path such as /storage/emulated/0/Music/a.mp3 counts as
        // public and is registered in place, while a file under the app's private data dir does
        // not.
        val externalDirFile = Environment.getExternalStorageDirectory()

        // Can save to the public dir when full file path or have the relative path.
        val isFullPublicPath: Boolean =
                File(path).absolutePath.startsWith(externalDirFile.path)
        val type = URLConnection.guessContentTypeFromStream(stream)
            ?: "audio/" + File(path).extension

        val duration = VideoUtils.getPropertiesUseMediaPlayer(path).duration
        val values = ContentValues().apply {
            put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)
            put(MediaStore.Audio.Media.TITLE, title)
            put(MediaStore.Audio.Media.DISPLAY_NAME, title)
            put(MediaStore.Audio.Media.MIME_TYPE, type)
            put(MediaStore.Audio.Media.DATE_ADDED, date)
            put(MediaStore.Audio.Media.DATE_MODIFIED, date)
            put(MediaStore.Audio.Media.DATE_TAKEN, date * 1000)
            put(MediaStore.Audio.Media.DURATION, duration)

            if (isFullPublicPath) {
                put(MediaStore.Audio.Media.DATA, path)
            }
            // The relative-path column only exists from Android Q on.
            if (relativePath != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath)
            }
        }

        val uri: Uri? = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
        if (uri != null) {
            val id = ContentUris.parseId(uri)
            val entity = DBUtils.getAssetEntity(context, id.toString())
            // For a private source, the provider-created file at entity.path is renamed within its
            // own directory, and then the source bytes are written into it.
            return if (!isFullPublicPath) {
                // Fulfill the path for private dirs path.
                val audioPath = entity?.path!!
                audioPath.checkDirs()
                val audioFile = File(audioPath)
                // The new name is exactly title, so any extension must already be part of it, e.g.
                // parent /storage/emulated/0/Music with title a.mp3 gives
                // /storage/emulated/0/Music/a.mp3.
                val newPath = audioFile.parent + "/" + title
                val newFile = File(newPath)
                // An existing file at the target is never overwritten: the stream is closed and an
                // IOException ends the call, leaving the inserted row in place.
                if (newFile.exists()) {
                    stream.close()
                    throw IOException("Save target path is ")
                }
                audioFile.renameTo(newFile)
                val data = ContentValues()
                data.put(MediaStore.Audio.Media.DATA, newPath)
                // The row's DATA is pointed at the renamed file before any bytes are written to
                // it.
                resolver.update(uri, data, null, null)
                FileOutputStream(newFile).use {
                    stream.use { input -> input.copyTo(it) }
                }
                // Keeps the returned entity consistent with the DATA column just updated.
                entity.path = newPath
                resolver.notifyChange(uri, null)
                entity
            } else {
                // A public source is already where DATA points, so nothing is copied.
                stream.close()
                resolver.notifyChange(uri, null)
                entity
            }
        }
        stream.close()
        return null
    }
}
