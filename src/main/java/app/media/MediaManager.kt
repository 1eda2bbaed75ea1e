/*
 * Turns a file path into a MediaBean according to the globally selected media type, and keeps one
 * current item in process-wide state. Setting that item also clears the shared playlist.
 */
package app.media

import android.content.Context
import app.media2.extractFileName
import app.media2.MediaInfoReader
import media.model.MediaBean
import app.mediaconfig.MediaTypeHolder
import app.mediatype.MediaType
import app.playlist.PlaylistHolder

object MediaManager {
    private var currentItem: MediaBean? = null

    /**
     * Images get only a name and path; video and audio details come from MediaInfoReader; any
     * other type gives null.
     */
    fun loadMedia(context: Context, path: String): MediaBean? {
        return when (MediaTypeHolder.getMediaType()) {
            MediaType.IMAGE -> MediaBean(extractFileName(path), filePath = path)
            MediaType.VIDEO -> MediaInfoReader.readVideoInfo(context, path)
            MediaType.AUDIO -> MediaInfoReader.readAudioInfo(context, path)
            else -> null
        }
    }

    fun setCurrentItem(item: MediaBean?) {
        // The playlist is cleared even when item is null.
        PlaylistHolder.setPlaylist(null)
        this.currentItem = item
    }

    fun getCurrentItem(): MediaBean? = currentItem

}
