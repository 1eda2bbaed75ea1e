package model;

/** An album row of the library; its id is the album id. */
public class Album {

    /**
     * The fields are final, so a changed library row needs a new Album.
     */
    private final long id;
    private final String name;
    private final String artist;
    private final int songCount;

    public Album(long id, String name, String artist, int songCount) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public int getSongCount() {
        return songCount;
    }
}
