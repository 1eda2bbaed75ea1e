package kx.music.equalizer.player.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Random;

import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.model.Music;

/**
 * Plays a list screen's tracks through MusicService: the list is read again as the screen shows
 * it (MusicLibrary) and becomes the queue, from the tapped row, or from a random row in shuffle mode
 * when the position is -1 (the "shuffle all" header).
 * Modes: 0 all tracks, 2 a playlist, 3 recently added, 4 an artist and/or album, 5 a folder,
 * 8 an artist and/or album found by search.
 */
public class PlaybackLauncher {

    public static void play(Activity activity, int mode, int position) {
        // Mode 3 loads the recently added list; every other mode passes no playlist and loads all
        // tracks.
        String playlist = mode == 3 ? "recentlyadded" : null;
        start(MusicLibrary.loadTracks(activity, playlist, null, null, null, false), position);
    }

    public static void playArtistAlbum(Activity activity, int mode, long artistId, long albumId, int position) {
        start(MusicLibrary.loadTracks(activity, null, albumId != 0 ? String.valueOf(albumId) : null,
                artistId != 0 ? String.valueOf(artistId) : null, null, false), position);
    }

    /** As playArtistAlbum; title names the list on screen. */
    public static void playArtistAlbumTitled(Activity activity, int mode, long artistId, long albumId, String title,
                                             int position) {
        playArtistAlbum(activity, mode, artistId, albumId, position);
    }

    public static void playPlaylist(Activity activity, int mode, long playlistId, String title, int position) {
        start(MusicLibrary.loadTracks(activity, String.valueOf(playlistId), null, null, null, false), position);
    }

    public static void launch(Activity activity, int mode, String folder, String title, int position) {
        start(MusicLibrary.loadTracks(activity, folder, null, false), position);
    }

    /**
     * Does nothing if the service is not running, the list is empty, or the position is past the
     * end of the list.
     */
    private static void start(ArrayList<Music> tracks, int position) {
        MusicService service = MusicService.instance;
        if (service == null || tracks.isEmpty() || position >= tracks.size()) {
            return;
        }
        // A negative position (-1, the shuffle header) turns shuffle on and starts at a random
        // index from 0 to size-1; 10 tracks give 0..9.
        if (position < 0) {
            service.setShuffleMode(MusicService.SHUFFLE_NORMAL);
            position = new Random().nextInt(tracks.size());
        }
        service.open(MusicLibrary.toIds(tracks), position);
    }
}
