/*
 * Finds lyrics for a song id from three sources in turn: a cached .lrc file named by the id, a
 * media-store .lrc matched by title and artist, or the NetEase lyric script. It parses the result
 * into LyricLine lists and announces each change by broadcast. All callers go through companion
 * methods that share one lazily created instance, so boundId, lyrics and lyricResult are shared
 * state. A bind sends the loading broadcast, cancels the previous job and runs the lookup on IO;
 * each outcome still matching the bound id sends the update broadcast, after which getLyrics
 * returns the new list or null. A per-id preference flag records songs already resolved once.
 */
package app.lyric

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.model.LyricLine
import netease.model.LyricResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import netease.lyric.NetEaseLyricScript
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext

class LyricBinder {

    /**
     * Null while a lookup runs or when the bound song has no lyric; getLyrics hands this same list
     * out.
     */
    private var lyrics: MutableList<LyricLine>? = null

    // A fresh supervisor job on the main dispatcher is handed out on every access.
    private val scope: CoroutineScope = object : CoroutineScope {
        override val coroutineContext: CoroutineContext
            get() = SupervisorJob() + Dispatchers.Main
    }
    /**
     * The lookup coroutine of the latest bind, cancelled when the next bind starts.
     */
    private var bindJob: Job? = null
    /**
     * Set only when the lyric came from the script and cleared by every other outcome.
     */
    private var lyricResult: LyricResult? = null

    /**
     * -1 means nothing is bound; script callbacks compare this with their own id to drop results
     * for a song no longer bound.
     */
    private var boundId: Long = -1L

    /**
     * Reports to [callback]: 0 cached file found, -1 already bound without a lyric,
     * 1 copied from the media store, 2 fetched by the script, -2 fetch failed.
     */
    private fun bindLyricFunction(
        context: Context,
        id: Long,
        title: String,
        artist: String,
        dir: String,
        force: Boolean,
        showToast: Boolean,
        callback: ((Int) -> Unit)?
    ) {
        // Repeated binds for the current song are ignored unless forced, e.g. with 42 bound, a
        // bind for 42 with force false sends no broadcast and never calls the callback.
        if (boundId == id && !force) {
            return
        }
        // Set before launching so that a late script callback for the previous id sees a mismatch
        // and stops.
        boundId = id
        lyrics = null
        // The loading broadcast goes out on the caller's thread, with lyrics already null, before
        // any lookup work.
        context.sendBroadcast(Intent(getLoadingAction(context)))
        // Cancelling stops the coroutine only at suspension points; a script callback can still
        // arrive afterwards, which is why onResult and onFail recheck boundId.
        bindJob?.takeIf { !it.isCancelled }?.cancel()
        bindJob = scope.launch(Dispatchers.IO) {
            // For dir "/data/lyrics" and id 42 this is "/data/lyrics/42.lrc", the cache the first
            // branch checks.
            val lyricFileName = "$dir${File.separator}$id.lrc"
            val lyricFile = File(lyricFileName)

            if (lyricFile.exists()) {
                lyrics = LyricParser.parse(lyricFileName)
                lyricResult = null
                context.sendBroadcast(Intent(getUpdateAction(context)))
                callback?.invoke(0)
            } else if (isLyricBound(context, id)) {
                lyrics = null
                lyricResult = null
                context.sendBroadcast(Intent(getUpdateAction(context)))
                callback?.invoke(-1)
            } else {
                val lyricUrl = searchLyricFileInternal(context, title, artist)
                if (lyricUrl?.isNotEmpty() == true) {
                    // Copying into the id-named cache makes the next bind take the first branch.
                    LyricFiles.copyFile(File(lyricUrl), lyricFile)
                    lyrics = LyricParser.parse(lyricFileName)
                    lyricResult = null
                    context.sendBroadcast(Intent(getUpdateAction(context)))
                    callback?.invoke(1)
                    setLyricBound(context, id)
                } else {
                    // The script answers through callbacks, possibly after another song has been
                    // bound.
                    NetEaseLyricScript.getLyricBySong(
                        context,
                        title,
                        artist,
                        object : NetEaseLyricScript.LyricScriptCallBack {
                            override fun onResult(scriptResult: LyricResult) {
                                // The file is written before the boundId check, so even a stale
                                // result is cached for its own id.
                                LyricFiles.writeText(
                                    lyricFileName,
                                    scriptResult.lyric
                                )
                                // A late result for a song no longer bound is kept in its file only.
                                if (boundId != id) return
                                lyrics = LyricParser.parse(lyricFileName)
                                lyricResult = scriptResult
                                context.sendBroadcast(Intent(getUpdateAction(
                                    context
                                )))
                                callback?.invoke(2)
                                // showToast also exports a copy named by the title into the
                                // Download folder.
                                if (showToast) {
                                    val downloadDir =
                                        "${Environment.getExternalStorageDirectory().path}${File.separator}Download"
                                    val outPath =
                                        "${downloadDir}${File.separator}${title}.lrc"
                                    // A title such as "../x" resolves outside Download and is then
                                    // not written.
                                    if (isInsideDir(downloadDir, outPath)) {
                                        LyricFiles.writeText(outPath, scriptResult.lyric)
                                        // The scan makes the exported file visible to media-store
                                        // queries; the completion listener ignores its result.
                                        MediaScannerConnection.scanFile(
                                            context.applicationContext,
                                            arrayOf<String>(outPath),
                                            null,
                                            { path: String?, uri: Uri? -> })
                                    }
                                }
                                setLyricBound(context, id)
                            }

                            override fun onFail() {
                                // No file is written and no flag is set on failure, so the next
                                // bind for this id searches again.
                                if (boundId != id) return
                                lyrics = null
                                lyricResult = null
                                context.sendBroadcast(Intent(getUpdateAction(context)))
                                callback?.invoke(-2)
                            }
                        })
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links; appending the separator keeps a sibling like
     * "Download2" from matching, and the directory itself returns false.
     */
    private fun isInsideDir(dir: String, path: String): Boolean {
        return try {
            val base = File(dir).canonicalPath
            File(path).canonicalPath.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    private fun resetState(context: Context) {
        boundId = -1L
        // Clearing in place first also empties any list a caller got earlier from getLyrics.
        lyrics?.clear()
        lyrics = null
        lyricResult = null
        context.sendBroadcast(Intent(getUpdateAction(context)))
    }

    /**
     * Deletes only the cached file, leaves the preference flag set, and resets state even when
     * this id is not the bound one.
     */
    private fun deleteLyricFileInternal(context: Context, id: Long, dir: String) {
        val lyricFile = File("$dir${File.separator}${id}.lrc")
        if (lyricFile.exists()) {
            lyricFile.delete()
        }
        resetState(context)
    }

    /**
     * For title "Song" and artist "Band" the patterns match "Song.lrc", "Song - Band.lrc" or "Band
     * - Song.lrc"; the first row's path wins, and with no sort order the row order is up to the
     * provider.
     */
    private fun searchLyricFileInternal(context: Context, title: String, artist: String): String? {
        var cursor: Cursor? = null
        try {
            val query = "_display_name LIKE ?" +
                    " OR _display_name LIKE ?" +
                    " OR _display_name LIKE ?"
            val queryArgs = arrayOf(
                "$title.lrc",
                "%$title%$artist%.lrc",
                "%$artist%$title%.lrc"
            )
            val projection = arrayOf("_data")
            cursor = context.contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                projection,
                query,
                queryArgs,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow("_data")
                return cursor.getString(index)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return null
    }

    companion object {
        /**
         * Created on first use through binder inside a lock on the class.
         */
        private var instance: LyricBinder? = null

        private val binder: LyricBinder
            get() {
                if (instance == null) {
                    synchronized(LyricBinder::class.java) {
                        if (instance == null) instance = LyricBinder()
                    }
                }
                return instance!!
            }

        @JvmStatic
        fun bindLyric(
            context: Context,
            id: Long,
            title: String,
            artist: String,
            dir: String,
            force: Boolean,
            showToast: Boolean,
            callback: ((Int) -> Unit)?
        ) {
            // Every companion entry point delegates to the one shared instance.
            binder.bindLyricFunction(context, id, title, artist, dir, force, showToast, callback)
        }

        @JvmStatic
        fun resetLyric(context: Context) {
            binder.resetState(context)
        }

        @JvmStatic
        fun deleteLyricFile(context: Context, id: Long, dir: String) {
            binder.deleteLyricFileInternal(context, id, dir)
        }

        @JvmStatic
        fun getLoadingAction(context: Context): String {
            // For a package a.b the action is "a.b.LOADING_LYRIC"; receivers must register for
            // this exact string.
            return "${context.packageName}.LOADING_LYRIC"
        }

        @JvmStatic
        fun getUpdateAction(context: Context): String {
            return "${context.packageName}.UPDATE_LYRIC"
        }

        @JvmStatic
        fun getLyrics(): List<LyricLine>? {
            // Null while loading or when no lyric was found.
            return binder.lyrics
        }

        fun isLyricBound(context: Context, id: Long): Boolean {
            // There is one boolean per song id, and it defaults to false for ids never bound.
            return context.getSharedPreferences("LyricBinder", Context.MODE_PRIVATE)
                .getBoolean("bind_lyric_$id", false)
        }

        fun setLyricBound(context: Context, id: Long) {
            // apply writes asynchronously; the flag is set only after a media-store copy or a
            // script result.
            context.getSharedPreferences("LyricBinder", Context.MODE_PRIVATE).edit()
                .putBoolean("bind_lyric_$id", true)
                .apply()
        }
    }
}
