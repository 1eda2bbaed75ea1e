package com.fenvaro.musicwidgetlib.utils;

import music.player.base.api.MusicPlayer;

/**
 * Holds the running player for the widgets: the music service registers itself when it starts and
 * clears itself when it ends.
 */
public class PlayerManager {

    private static PlayerManager instance;

    private MusicPlayer musicPlayer;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void setMusicPlayer(MusicPlayer musicPlayer) {
        this.musicPlayer = musicPlayer;
    }

    /** The running player, or null. */
    public MusicPlayer getPlayer() {
        return musicPlayer;
    }

    /** The class name of the service that plays, or null while none runs. */
    public String getServiceClassName() {
        // This is the player's own runtime class, so it names the service only when the service
        // registered itself as the player.
        return musicPlayer == null ? null : musicPlayer.getClass().getName();
    }
}
