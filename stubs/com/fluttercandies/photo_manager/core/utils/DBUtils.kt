// Stand-in for photo_manager (com.fluttercandies.photo_manager.core.utils.DBUtils and
// AndroidQDBUtils): read one asset's row from the platform's MediaStore.
package com.fluttercandies.photo_manager.core.utils

import android.content.Context
import android.provider.MediaStore
import com.fluttercandies.photo_manager.core.entity.AssetEntity

object DBUtils {
    /** The row with this id in the media store's files table, or null when there is none. */
    fun getAssetEntity(context: Context, id: String): AssetEntity? {
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
        )
        context.contentResolver.query(
            MediaStore.Files.getContentUri("external"), projection,
            "${MediaStore.MediaColumns._ID} = ?", arrayOf(id), null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            return AssetEntity(
                cursor.getLong(0),
                cursor.getString(1) ?: "",
                cursor.getString(2),
                cursor.getString(3),
            )
        }
        return null
    }
}

/** On Android Q and later the same files table is read (its DATA column is still filled). */
object AndroidQDBUtils {
    fun getAssetEntity(context: Context, id: String): AssetEntity? = DBUtils.getAssetEntity(context, id)
}
