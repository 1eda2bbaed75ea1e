package app.remote.callback;

/** What the remote media control asks of the player. */
public interface RemoteMediaCallback {

    /**
     * Title and artist of the track now loaded.
     */
    String getTrackTitle();

    String getTrackArtist();

    void playNext();

    String getInfoUpdateAction();

    void onTogglePlay();

    boolean isPlayerPlaying();

    String getStateUpdateAction();
}
