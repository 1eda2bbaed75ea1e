/*
 * Holds a scanned track's id, title, path and duration, fixed at construction. Only the path has a
 * getter.
 */
package model;

/** A track found by the music scan (ScanFilterViewModel). */
public class Song {

    private final long id;
    private final String title;
    private final String path;
    private final long duration;

    public Song(long id, String title, String path, long duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }
}
