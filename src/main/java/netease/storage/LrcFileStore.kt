package netease.storage

import android.content.Context
import app.lyric.LyricFiles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import netease.lyric.NetEaseLyricScript
import netease.model.LyricResult
import java.io.File

/**
 * Lyric files the lyric script downloads: kept in "<externalCacheDir>/lrc", named by song name,
 * or in a given folder named by the local song id.
 */
object LrcFileStore {

    /**
     * Falls back to the internal cache when there is no external cache.
     */
    private fun lrcDir(context: Context): File = File(context.externalCacheDir ?: context.cacheDir, "lrc")

    @JvmStatic
    fun delete(context: Context, fileName: String) {
        File(lrcDir(context), fileName).delete()
    }

    @JvmStatic
    fun saveLyric(context: Context, localId: Long, songName: String, lyric: String, result: LyricResult) {
        // Named by song name only, so a later song of the same name overwrites this file.
        LyricFiles.writeText(File(lrcDir(context), "$songName.lrc").path, lyric)
    }

    /** Writes the lyric to dir (as name.lrc, or the local id's file when name is empty), then delivers it. */
    @JvmStatic
    fun saveAndDeliver(
        context: Context,
        localId: Long,
        dir: String,
        name: String,
        lyric: String,
        result: LyricResult,
        callback: NetEaseLyricScript.LyricScriptCallBack
    ) {
        // e.g. localId 42 with an empty name gives "42.lrc".
        val fileName = if (name.isEmpty()) "$localId.lrc" else "$name.lrc"
        LyricFiles.writeText(dir + File.separator + fileName, lyric)
        // The file is written on the calling thread; only the callback runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            // The delivered result carries the text just written.
            callback.onResult(result.copy(lyric = lyric))
        }
    }
}
