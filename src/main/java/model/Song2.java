package model;

import android.net.Uri;

/**
 * One track of the other version's library and play queue: the MediaStore columns the lists and
 * the player read. Type 7 marks a video (MV) entry. lyricTitle and lyricArtist are the names the
 * lyric search uses; the setters keep them equal to the title and artist.
 */
public class Song2 {

    private long id;
    private String title;
    /**
     * artist is public. Writing it directly leaves lyricArtist as it was; setArtist keeps both in
     * step.
     */
    public String artist;
    private String album;
    private long albumId;
    private int duration;
    private long size;
    private String path;
    private Uri uri;
    private int type;
    private boolean checked;

    /**
     * Through the setters these are never null: a null title or artist gives "".
     */
    public String lyricTitle = "";
    public String lyricArtist = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        this.lyricTitle = title == null ? "" : title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
        this.lyricArtist = artist == null ? "" : artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The MediaStore art of the song's album. */
    public String getAlbumArt() {
        // The art is found by albumId alone, so every song of an album shares one image. Before
        // setAlbumId it uses album id 0.
        return "content://media/external/audio/albumart/" + albumId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
