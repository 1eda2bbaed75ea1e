/*
 * Wraps video and playlist persistence in small classes that keep their inputs plus the owning
 * VideoDataSource and run when invoked. The flows read videos by folder path from the source's
 * AppDatabase and emit the combined list to a LiveDataScope. The jobs mark videos private, rename
 * them, or delete them along with their thumbnails and playlist links. Playlist removal runs
 * inside a database transaction. Renaming also uses the source's Context to reach the content
 * resolver.
 */
package videostore.repository

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.lifecycle.LiveDataScope
import java.io.File
import kotlinx.coroutines.launch
import ll.l0_2
import ll.z0_2
import wa.PlayList
import wa.Video

class VideoDataSource(private val context: Context, private val database: AppDatabase) {

    class VideosInFolderFlow constructor(
        private val paths: List<String>,
        private val source: VideoDataSource
    ) {
        /**
         * Each path is queried in list order and its results are appended without removing
         * repeats; an empty path list emits an empty list.
         */
        suspend operator fun invoke(userResponse: LiveDataScope<List<Video>>) {
            val videos = mutableListOf<Video>()
            paths.forEach { path ->
                videos.addAll(source.database.videoDao().queryVideosInFolder(path))
            }
            userResponse.emit(videos)
        }
    }

    class AddVideosInFolderFlow constructor(
        private val paths: List<String>,
        private val source: VideoDataSource
    ){
        /**
         * Works exactly like VideosInFolderFlow: one query per path, then a single emit of the
         * concatenated list.
         */
        suspend operator fun invoke(userResponse: LiveDataScope<List<Video>>){
            val videos = mutableListOf<Video>()
            paths.forEach { path ->
                videos.addAll(source.database.videoDao().queryVideosInFolder(path))
            }
            userResponse.emit(videos)
        }
    }

    class UpdateEncryptedVideoJob constructor(
        private val videos: MutableList<Video>,
        private val path: String,
        private val source: VideoDataSource
    ) {
        /**
         * Every video is pointed at the same path, and each is inserted or updated depending on
         * whether its id is already stored.
         */
        suspend operator fun invoke() {
            videos.forEach { video ->
                // Keep the original location, then point the video at the encrypted file
                video.setPrivateVideo(true)
                // The original path and uri must be saved before setPath and setUriString
                // overwrite them; otherwise the original location is lost.
                video.setOriginalPath(video.getPath())
                video.setOriginalUriString(video.getUriString())
                video.setPath(path)
                video.setUriString(path)
                val exist = source.database.videoDao().queryVideoById(video.getId())
                if (exist == null) source.database.videoDao().insertVideo(video)
                else source.database.videoDao().updateVideo(video)
            }
            // This empties the caller's list, since the job holds the same MutableList it was
            // given.
            videos.clear()
        }
    }

    class RenameVideoJob constructor(
        private val newName: String,
        private val video: Video,
        private val source: VideoDataSource
    ) {
        suspend operator fun invoke() {
            // For example, newName "clip" and extension "mp4" give "clip.mp4" inside the video's
            // folder path.
            val videoNewName = newName + "." + video.getExtension()
            val file = File(video.getFolderPath(), videoNewName)

            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, videoNewName)
                // The DATA column is written only on releases before Android R (API 30).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    put(MediaStore.Images.Media.DATA, file.path)
            }

            val uri =
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getId())

            // A private video's stored uri is the plain path of its encrypted file, which no
            // provider serves: that file itself is renamed.
            val number = if (video.isPrivateVideo())
                (if (File(video.getUriString()).renameTo(file)) 1 else 0)
            else source.context.contentResolver.update(
                uri, values,
                MediaStore.Video.Media._ID + " = ?", arrayOf(video.getId().toString())
            )

            // The database is renamed only if the resolver changed at least one row, or the private
            // file was renamed.
            if (number > 0) {
                // Stores the bare name, the full file name and the new file path under the video's
                // id.
                source.database.videoDao().renameVideo(
                    video.getId(),
                    newName,
                    videoNewName,
                    file.path
                )
            }
        }
    }

    class RemoveVideosJob constructor(
        private val videos: List<Video>,
        private val source: VideoDataSource
    ) {
        suspend operator fun invoke() {
            videos.forEach { video ->
                val file = File(video.getThumbnailPath())
                // The thumbnail is deleted only if it exists; the database row and the video's
                // links in every playlist are removed either way.
                if (file.exists()) file.delete()
                source.database.videoDao().deleteVideo(video)
                source.database.playListDao().deleteVideoFromAllPlayLists(video.getId())
            }
        }
    }

    class RemoveFromPlayListFlow constructor(
        private val videos: MutableList<Video>,
        private val source: VideoDataSource,
        private val playList: PlayList
    ) {

        private fun removeVideosFromPlayList(
            videos: MutableList<Video>,
            source: VideoDataSource,
            playList: PlayList
        ) {
            // Walks the videos from last to first, removing each one's link to this playlist.
            for (i in videos.size - 1 downTo 0)
                source.database.playListDao().deleteVideoFromPlayList(videos[i].getId(), playList.id)
            // PlayListRemovalJob is launched on l0_2.b() with z0_2.b() and is not awaited, so it
            // can finish after the transaction and the emit.
            l0_2.b().launch(z0_2.b()) {
                PlayListRemovalJob(source, playList)()
            }
        }

        class PlayListRemovalJob constructor(
            private val source: VideoDataSource,
            private val playList: PlayList
        ) {
            suspend operator fun invoke() {
                source.removeVideosFromPlayListDb(playList)
            }
        }

        suspend operator fun invoke(userResponse: LiveDataScope<Unit>) {
            // The removal works on a snapshot of the videos held when the flow is invoked.
            val tempVideos = mutableListOf<Video>()
            tempVideos.addAll(videos)
            source.database.runInTransaction {
                removeVideosFromPlayList(tempVideos, source, playList)
            }
            // Emits only after runInTransaction has returned.
            userResponse.emit(Unit)
        }
    }
}
