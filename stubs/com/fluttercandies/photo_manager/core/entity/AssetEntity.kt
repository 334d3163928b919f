// Stand-in for photo_manager (com.fluttercandies.photo_manager.core.entity.AssetEntity): a media
// store row as the save utilities return it.
package com.fluttercandies.photo_manager.core.entity

data class AssetEntity(
    val id: Long,
    var path: String,
    val displayName: String?,
    val mimeType: String?,
)
