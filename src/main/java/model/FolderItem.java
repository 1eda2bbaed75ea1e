/*
 * A music folder's path and song count, both fixed at construction.
 */
package model;

/** A folder that holds music. */
public class FolderItem {

    private final String folderPath;
    private final int songCount;

    public FolderItem(String folderPath, int songCount) {
        this.folderPath = folderPath;
        this.songCount = songCount;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getFolderName() {
        // The name is the part after the last '/'. For example, "/music/rock" gives "rock". A path
        // without '/' is returned whole, and a trailing '/' gives "".
        return folderPath.substring(folderPath.lastIndexOf('/') + 1);
    }

    public int getSongCount() {
        return songCount;
    }
}
