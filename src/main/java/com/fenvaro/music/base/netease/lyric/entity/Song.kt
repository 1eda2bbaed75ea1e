package com.fenvaro.music.base.netease.lyric.entity

/**
 * A song of a lyric service search result (read with Gson): its id and name, and its artists
 * under "artists" (suggest search) or "ar" (cloud search).
 */
class Song {
    var id: Long = 0
    var name: String = ""
    var artists: List<Artist> = emptyList()
    /**
     * Only the list that matches the search kind is filled; the other stays empty.
     */
    var ar: List<Artist> = emptyList()

    class Artist {
        var name: String = ""
    }
}
