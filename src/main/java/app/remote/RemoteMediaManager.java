package app.remote;

import app.remote.callback.RemoteMediaCallback;

/**
 * Holds the player's audio session and its callback for a remote media control. No remote control
 * is part of the program, so nothing reads them yet.
 */
public class RemoteMediaManager {

    private static RemoteMediaManager instance;
    private int audioSessionId;
    private RemoteMediaCallback callback;

    /**
     * Built lazily. After release, the next call builds a fresh manager.
     */
    public static synchronized RemoteMediaManager getInstance() {
        if (instance == null) {
            instance = new RemoteMediaManager();
        }
        return instance;
    }

    /**
     * Only stored. A fresh instance starts with session 0 and a null callback.
     */
    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

    public void setCallback(RemoteMediaCallback callback) {
        this.callback = callback;
    }

    /** Drops the session and the callback. */
    public static synchronized void release() {
        instance = null;
    }
}
