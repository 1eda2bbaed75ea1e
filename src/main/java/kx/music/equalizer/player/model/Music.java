/*
 * Holds one track's ids, tags, file path and length; only title, artist and album can change after
 * construction.
 */
package kx.music.equalizer.player.model;

/** One track of the device's music library (a MediaStore audio row). */
public class Music {

    private long id;
    private long albumId;
    private long artistId;
    private String title;
    private String artist;
    private String album;
    private String path;
    /** In milliseconds. */
    private long duration;

    /**
     * The parameter order differs from the field order: the three tags come before the album and
     * artist ids. Swapped longs or strings still compile but mix up the values.
     */
    public Music(long id, String title, String artist, String album, long albumId, long artistId,
                 String path, long duration) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumId = albumId;
        this.artistId = artistId;
        this.path = path;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Setters exist only for the tag text, so the ids, path and duration stay as they were read.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
