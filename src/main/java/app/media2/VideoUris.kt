/*
 * Builds the external-storage video content URI for a MediaStore row id.
 */
package app.media2

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

object VideoUris {
    fun videoUri(id: Long): Uri {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
    }
}
