package shared.media.player.event;

/** Told each request the player's covers make (buttons and gestures) that the screen answers. */
public interface PlayerEventListener {

    /**
     * Codes passed to onPlayerEvent, distinct and starting at 1.
     */
    int EVENT_BACK = 1;
    int EVENT_NEXT = 2;
    int EVENT_PREVIOUS = 3;
    int EVENT_SHOW_PLAYLIST = 4;
    int EVENT_SHOW_SETTINGS = 5;
    int EVENT_SHOW_INFO = 6;
    int EVENT_LOCK = 7;
    int EVENT_UNLOCK = 8;
    int EVENT_FLOATING_WINDOW = 9;

    void onPlayerEvent(int event);
}
