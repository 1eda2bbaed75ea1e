package app.video;

/** Stand-in for the maker's MV player library's list item (not served): the fields the player would show. */
public class MvItem {

    private long id;
    private String title;
    private String artist;
    private long duration;
    private String albumArt;

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }
}
