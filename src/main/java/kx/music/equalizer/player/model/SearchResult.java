package kx.music.equalizer.player.model;

/** One row of the search results: a track (type 0), an artist (type 1) or an album (type 2). */
public class SearchResult {

    /**
     * The type says which getter holds the row; the other two return null.
     */
    private final int type;
    /**
     * Not final, because each constructor sets just one of the three.
     */
    private Music track;
    private ArtistGroup artist;
    private MediaItem album;

    public SearchResult(Music track) {
        this.type = 0;
        this.track = track;
    }

    public SearchResult(ArtistGroup artist) {
        this.type = 1;
        this.artist = artist;
    }

    public SearchResult(MediaItem album) {
        this.type = 2;
        this.album = album;
    }

    public int getType() {
        return type;
    }

    public Music getTrack() {
        return track;
    }

    public ArtistGroup getArtist() {
        return artist;
    }

    public MediaItem getAlbum() {
        return album;
    }
}
