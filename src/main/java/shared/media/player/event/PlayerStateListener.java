package shared.media.player.event;

/** Told each state the player enters. */
public interface PlayerStateListener {

    /**
     * Error is -1, outside the 1 to 5 range of the normal states.
     */
    int STATE_ERROR = -1;
    int STATE_PREPARING = 1;
    int STATE_PREPARED = 2;
    int STATE_STARTED = 3;
    int STATE_PAUSED = 4;
    int STATE_COMPLETED = 5;

    void onStateChanged(int state);
}
