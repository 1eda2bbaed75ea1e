package app.playback.control;

/** Base of the media-button handlers; it adds nothing of its own. */
public abstract class BasePlaybackHandler {
}
