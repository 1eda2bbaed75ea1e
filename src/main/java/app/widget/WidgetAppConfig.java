/*
 * Supplies the widget library with fixed app settings: the favourite button stays shown,
 * MainActivity and MusicService are the activity and service classes it is given, and each widget
 * control maps to a constant action string.
 */
package app.widget;

import android.app.Activity;
import android.app.Service;

import com.fenvaro.musicplayer8.service.MusicService;
import com.fenvaro.musicplayer8.ui.activity.MainActivity;
import com.fenvaro.musicwidget.utils.WidgetAppManager;

public class WidgetAppConfig implements WidgetAppManager.IWidgetApp {
    public WidgetAppConfig() {
    }

    @Override
    public boolean hideFavorite() {
        return false;
    }

    @Override
    public Class<? extends Activity> getActivityClass() {
        return MainActivity.class;
    }

    @Override
    public Class<? extends Service> getServiceClass() {
        return MusicService.class;
    }

    @Override
    public String getFavoriteAction() {
        // All five action strings share one prefix and differ only in the suffix naming the
        // control.
        return "kx.music.equalizer.player.ADD_TO_FAVORITE";
    }

    @Override
    public String getPreviousAction() {
        return "kx.music.equalizer.player.PREVIOUS_ACTION";
    }

    @Override
    public String getPlayAction() {
        return "kx.music.equalizer.player.PLAY_ACTION";
    }

    @Override
    public String getNextAction() {
        return "kx.music.equalizer.player.NEXT_ACTION";
    }

    @Override
    public String getPlayModeAction() {
        return "kx.music.equalizer.player.CHANGE_PLAY_MODE";
    }
}
