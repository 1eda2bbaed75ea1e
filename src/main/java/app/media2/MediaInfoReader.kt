/*
 * Finds a file in MediaStore by its exact stored path and turns the first matching row into a
 * MediaBean. Audio and video use separate projections, and the cursor indexes read below follow
 * the order of those arrays. Reordering a projection therefore means changing the matching getLong
 * and getString indexes. A null cursor yields null. A query with no rows yields a bean with only
 * the name and path set and zero numbers. Video beans also carry a content URI built from the row
 * id.
 */
package app.media2

import android.content.Context
import android.provider.MediaStore
import media.model.MediaBean

object MediaInfoReader {
    private var videoProjection: Array<String> = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DURATION,
    )

    private var audioProjection: Array<String> = arrayOf(
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.ALBUM_ID,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.SIZE,
        MediaStore.Audio.Media.DURATION,
    )

    fun readAudioInfo(context: Context, filePath: String): MediaBean? {
        val whereClause = MediaStore.Audio.Media.DATA + "=?"
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            audioProjection,
            whereClause, arrayOf(filePath), null
        )
        if (cursor == null) {
            return null
        }
        var mediaBean: MediaBean
        cursor.moveToFirst()

        // An empty cursor reports isAfterLast as true, so this branch covers a path that
        // MediaStore does not know.
        if (cursor.isAfterLast) {
            mediaBean = MediaBean(extractFileName(filePath), null, filePath, 0, 0, 0)
        } else {
            // Indexes 1 to 4 match ALBUM_ID, ARTIST, SIZE and DURATION in audioProjection.
            val albumId = cursor.getLong(1)
            var artist = cursor.getString(2)
            val fileName = extractFileName(filePath)
            val size = cursor.getLong(3)
            val duration = cursor.getLong(4)

            if (artist == null || artist.isEmpty()) artist = "<unknown>"
            mediaBean = MediaBean(fileName, artist, filePath, duration, size, albumId)
        }

        cursor.close()
        return mediaBean
    }

    fun readVideoInfo(context: Context, filePath: String): MediaBean? {
        val whereClause = MediaStore.Video.Media.DATA + "=?"
        val cursor =
            context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, whereClause, arrayOf(filePath), null
            )
        if (cursor == null) {
            return null
        }
        var mediaBean: MediaBean
        cursor.moveToFirst()
        if (cursor.isAfterLast) {
            mediaBean = MediaBean(extractFileName(filePath), null, filePath, 0, 0, 0)
        } else {
            // Indexes 0 to 2 match _ID, SIZE and DURATION in videoProjection. The id is then
            // turned into the content URI stored in the bean.
            val videoId = cursor.getLong(0)
            val fileName = extractFileName(filePath)
            val size = cursor.getLong(1)
            val duration = cursor.getLong(2)
            val videoUri = VideoUris.videoUri(videoId)
            mediaBean = MediaBean(fileName, null, filePath, duration, size, 0, videoUri.toString())
        }
        cursor.close()
        return mediaBean
    }
}
