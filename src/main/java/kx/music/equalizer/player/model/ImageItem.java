package kx.music.equalizer.player.model;

/** One picture of the device's media store, shown in ImageSelectActivity's grid. */
public class ImageItem {

    /**
     * Null until setPath is called.
     */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
