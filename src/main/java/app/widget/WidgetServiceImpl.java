package app.widget;

import android.content.Context;

import com.fenvaro.musicplayer8.service.MusicService;
import com.fenvaro.musicwidget.utils.WidgetServiceManager;

import app.model.Song;
import app.playback.PlaybackActions;
import app.playback.control.PlaybackController;

/**
 * Feeds widget state from the playback controller and the running MusicService instance.
 */
public class WidgetServiceImpl implements WidgetServiceManager.IWidgetService {
    

    @Override
    public boolean isPlaying() {
        return PlaybackController.isPlaying();
    }

    @Override
    public String getArtist() {
        // Each getter returns null when no song is current, so the widget must handle missing
        // text.
        Song currentTrack =  PlaybackController.getCurrentSong();
        return currentTrack == null  ? null  : currentTrack.getArtist();
    }

    @Override
    public int getDuration() {
        // Returns 0 while the service is not running; the value is narrowed to int.
        return MusicService.getInstance() == null ? 0 : (int) MusicService.getInstance().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return MusicService.getInstance() == null ? 0 : (int) MusicService.getInstance().getCurrentPosition();
    }

    @Override
    public String getImgUrl(Context context) {
        Song currentTrack = PlaybackController.getCurrentSong();
        if (currentTrack == null) return null;
        // Cover lookup happens only when a song is current; otherwise the widget gets null.
        return PlaybackActions.getCoverUrl(
                context,
                currentTrack.getCoverKey(),
                currentTrack.getCoverSource()
        );
    }

    @Override
    public String getTitle() {
        Song currentTrack = PlaybackController.getCurrentSong();
        return currentTrack == null ? null : currentTrack.getTitle();
    }
    @Override
    public boolean isFavorite(Context context) {
        return PlaybackController.isFavorite(context);
    }

    @Override
    public int getPlayMode() {
        return PlaybackController.getPlayMode();
    }
}
