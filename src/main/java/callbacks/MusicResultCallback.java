package callbacks;

/**
 * Result of a cover pick or search: whether a cover was set, the song id, the picked image (or
 * the searched name), the cover kind and the activity result code.
 */
public interface MusicResultCallback {

    void onResult(boolean result, long id, String name, int mode, int resultCode);
}
