package callbacks;

/** The result of editing a song's tags, with the values now stored. */
public interface SongEditCallback {

    void onSongEdited(boolean success, long id, String title, String artist, String album);
}
