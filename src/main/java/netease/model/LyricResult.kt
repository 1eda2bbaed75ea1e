package netease.model

/**
 * A lyric search hit: the song's id, name and artist at the lyric service, and its lyric text
 * once fetched ("" before).
 */
data class LyricResult(
    val id: Long,
    val name: String,
    val artist: String,
    val lyric: String,
    val extra: String = ""
)
