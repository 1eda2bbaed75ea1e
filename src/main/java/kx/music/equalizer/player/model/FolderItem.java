package kx.music.equalizer.player.model;

/** A folder that holds music: its name, full path and how many tracks lie directly in it. */
public class FolderItem {

    private final String name;
    private final String path;
    /**
     * Not final: addTrack grows it as tracks in the folder are counted.
     */
    private int trackCount;

    /**
     * The starting count is taken as given, so it may be 0 or 1.
     */
    public FolderItem(String name, String path, int trackCount) {
        this.name = name;
        this.path = path;
        this.trackCount = trackCount;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void addTrack() {
        trackCount++;
    }
}
