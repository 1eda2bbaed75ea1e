/*
 * Answers the widget library's playback queries from static state. PlaybackController supplies the
 * playing flag, the current song, the favourite flag and the repeat mode, and the song yields
 * title, artist and cover. Duration and position come from the MusicService instance. Accessors
 * return null or 0 when no song or service exists instead of dereferencing the missing one.
 */
package app.widget;

import android.content.Context;

import com.fenvaro.musicplayer8.service.MusicService;
import com.fenvaro.musicwidget.utils.WidgetServiceManager;

import model.Song2;
import app.playback.CoverArt;
import app.playback.control.PlaybackController;

public class WidgetServiceImpl implements WidgetServiceManager.IWidgetService {
    

    @Override
    public boolean isPlaying() {
        return PlaybackController.isPlaying();
    }

    @Override
    public String getArtist() {
        Song2 currentTrack =  PlaybackController.getCurrentSong();
        return currentTrack == null  ? null  : currentTrack.getArtist();
    }

    @Override
    public int getDuration() {
        // getInstance is read twice, once for the null check and once for the value, which is cast
        // to int.
        return MusicService.getInstance() == null ? 0 : (int) MusicService.getInstance().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return MusicService.getInstance() == null ? 0 : (int) MusicService.getInstance().getCurrentPosition();
    }

    @Override
    public String getImgUrl(Context context) {
        Song2 currentTrack = PlaybackController.getCurrentSong();
        // No current song means no cover lookup and a null result; otherwise the cover comes from
        // the song id and album id.
        if (currentTrack == null) return null;
        return CoverArt.getSongCover(
                context,
                currentTrack.getId(),
                currentTrack.getAlbumId()
        );
    }

    @Override
    public String getTitle() {
        Song2 currentTrack = PlaybackController.getCurrentSong();
        return currentTrack == null ? null : currentTrack.getTitle();
    }
    @Override
    public boolean isFavorite(Context context) {
        return PlaybackController.isFavorite(context);
    }

    @Override
    public int getPlayMode() {
        // the play mode, as the service reports it
        return PlaybackController.getRepeatMode();
    }
}
