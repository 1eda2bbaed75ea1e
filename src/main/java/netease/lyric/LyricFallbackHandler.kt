package netease.lyric

/**
 * The second lyric source, tried after the lyric service found nothing. There is no second source
 * here, so it reports the failure.
 */
object LyricFallbackHandler {

    @JvmStatic
    fun fallback(songName: String, artistName: String, callback: NetEaseLyricScript.LyricScriptCallBack) {
        // Always reports failure; the song and artist names are not looked at.
        callback.onFail()
    }
}
