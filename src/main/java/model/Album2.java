package model;

/** An artist row of the library; its id is the artist id. */
public class Album2 {

    private final long id;
    private final String name;
    private final int songCount;

    /**
     * All fields are set once here; there are no setters.
     */
    public Album2(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSongCount() {
        return songCount;
    }
}
