/*
 * Deletes a file or a whole directory tree, doing nothing when the path is missing.
 */
package com.sytadex.aliyun_oss

import java.io.File

class FileUtil {

    companion object {

         fun deleteFile(file: File) {
            if (file.exists()) {
                file.deleteRecursively()
            }
        }
    }



}
