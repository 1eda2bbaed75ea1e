package shared.media.video.data.model.entity;

import java.io.File;

/**
 * One video of the library: its MediaStore id (-1 when it came from a bare path or URI), where it
 * lives, and what the player remembers of it (play count, last position, progress in percent).
 * Hidden videos are kept out of MediaStore and recorded as {@link VideoRecord}s instead.
 */
public class VideoItem {

    /**
     * The id stays -1 unless it is set from a MediaStore row.
     */
    private long id = -1;
    private String name;
    private String path;
    private long duration;
    private long size;
    private boolean hidden;
    private int playCount;
    private long lastPosition;
    private int progress;

    public VideoItem() {
    }

    /**
     * This copies field by field, and is what turns an item into a VideoRecord. A field added to
     * the class must be copied here too.
     */
    public VideoItem(VideoItem other) {
        id = other.id;
        name = other.name;
        path = other.path;
        duration = other.duration;
        size = other.size;
        hidden = other.hidden;
        playCount = other.playCount;
        lastPosition = other.lastPosition;
        progress = other.progress;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The folder the file sits in, as a path. */
    public String getFolder() {
        // Null for a null path, and also for a bare name with no parent. For example,
        // "/sdcard/Movies/a.mp4" gives "/sdcard/Movies".
        return path == null ? null : new File(path).getParent();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
