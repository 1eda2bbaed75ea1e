package kx.music.equalizer.player.model;

/**
 * A playlist row: a MediaStore playlist id, or a list that is no MediaStore playlist (recently
 * added) with the id that TrackBrowserRecyclerActivity's "playlist" extra takes for it.
 */
public class PlaylistItem {

    /**
     * A String, not a long, so one field holds either kind of id.
     */
    private final String id;
    private final String name;
    /**
     * Fixed at construction: unlike FolderItem, there is no addTrack.
     */
    private final int trackCount;

    public PlaylistItem(String id, String name, int trackCount) {
        this.id = id;
        this.name = name;
        this.trackCount = trackCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTrackCount() {
        return trackCount;
    }
}
