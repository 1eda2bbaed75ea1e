package app.playback.control;

/** The media-button events MediaKeyHandler sorts out: clicks of the headset button and the keys. */
public interface PlaybackListener {

    /**
     * Single, double and triple count presses of the headset button.
     */
    void onSingleClick();

    void onDoubleClick();

    void onTripleClick();

    void onPlayPauseKey();

    void onNextKey();

    void onPreviousKey();
}
