/*
 * Provides static helpers for picked images: deleting files, finding the app-specific external
 * Pictures directory, checking readiness, and copying URI content into that directory. Readiness
 * needs API 29 or later and the flag on the shared VisualizerMedia instance, which stays false
 * until markReady is called. resolveUriToPath first deletes the previous shot. On API 29 and later
 * it then streams the URI's content into a new timestamped .png file and stores that file name in
 * the shared outputPath field. On older API levels or any failure it returns an empty string.
 */
package com.fenvaro.visualizerlib.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.widget.Toast
import com.fenvaro.visualizerlib.app.VisualizerMedia
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class MediaUtil {
    companion object {
        // Name of the last copied picture, relative to the Pictures directory
        private var outputPath = ""

        // Deletes the file at the given path, ignoring errors
        fun deleteFile(path: String?) {
            try {
                // Null and empty paths return at once. A missing file is left alone, and the
                // result of delete is ignored, so a failed deletion is silent.
                if (path == null || path == "") {
                    return
                } else {
                    val file = File(path)
                    if (file.exists()) {
                        file.delete()
                    } else {
                        return
                    }
                }
            } catch (ignored: Exception) {
                return
            }
        }

        // Returns the app's external Pictures directory path
        fun getPicturesDir(context: Context): String? {
            // getExternalFilesDir can return null when shared storage is unavailable, so callers
            // must handle a null result.
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            if (dir != null) {
                return dir.path
            }
            return null
        }

        fun isMediaReady(context: Context): Boolean {
            // Both conditions must hold, so a device below API 29 reports false even after
            // markReady. The context argument is not read.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    VisualizerMedia.INSTANCE.ready
        }

        // Copies the content behind a URI into the app's Pictures directory and returns the copy's path
        fun resolveUriToPath(context: Context, imageUri: Uri?, lastShotUri: Uri?): String {

            var resultPath = ""

            // The old shot is deleted before imageUri is checked, so it is removed even when no
            // new image is given.
            if (lastShotUri != null && lastShotUri.toString() != "") {
                // Deletes the old shot
                try {
                    // The URI's string form is used as a file path, and any exception here is
                    // swallowed so the copy still goes ahead.
                    val file = File(lastShotUri.toString())
                    if (file.exists()) {
                        file.delete()
                    }
                } catch (ignored: Exception) {
                }
            }

            if (imageUri == null || imageUri.toString() == "") {
                return resultPath
            }

            // Below API 29 nothing is copied and the empty resultPath is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val resolver: ContentResolver = context.contentResolver
                    val destinationDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    val dest: File?
                    dest = destinationDir?.path?.let { File(it) }
                    if (dest != null) {
                        if (!dest.exists()) {
                            dest.mkdirs()
                        }
                    } else {
                        return resultPath
                    }
                    val parcelFileDescriptor: ParcelFileDescriptor? =
                        resolver.openFileDescriptor(imageUri, "r")
                    // use closes the descriptor after copying. A null descriptor exits the block
                    // early and leaves resultPath empty.
                    parcelFileDescriptor.use { pfDescriptor ->
                        if (pfDescriptor == null) return@use
                        val bytes = ByteArray(4096)
                        // The name is the current time in milliseconds, such as /<millis>.png, and
                        // the .png extension is used whatever the source format.
                        outputPath = "/${System.currentTimeMillis()}.png"
                        val fileInputStream =
                            FileInputStream(pfDescriptor.fileDescriptor)
                        val fileOutputStream = FileOutputStream("${dest!!.path}${outputPath}")
                        // use closes the output file even when a read or write throws.
                        fileOutputStream.use {
                            var read: Int
                            // Each pass reads up to 4096 bytes, and the loop ends when read
                            // returns -1 at end of stream.
                            while (fileInputStream.read(bytes).also { read = it } > 0) {
                                fileOutputStream.write(bytes, 0, read)
                            }
                            fileOutputStream.flush()
                        }
                        fileInputStream.close()
                        // resultPath is set only after the whole copy finishes, so an exception
                        // during the copy leaves it empty.
                        resultPath = "${dest.path}${outputPath}"
                    }
                } catch (e: Exception) {
                    // Any exception is logged and shown as a long toast, and the method then
                    // returns the empty resultPath.
                    e.printStackTrace()
                    Toast.makeText(
                        context, "Unable to preview file. Please select another picture !",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            return resultPath
        }
    }
}
