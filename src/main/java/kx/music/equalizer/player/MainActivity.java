package kx.music.equalizer.player;

import android.os.Bundle;
import android.view.View;

import kx.music.equalizer.player.common.PlaybackListener;
import kx.music.equalizer.player.tab.MainTabActivity;

/**
 * The main screen: the player with its equalizer and the five library tabs (MainTabActivity). The
 * bulk buttons go to the bulk selection screen that registered itself.
 */
public class MainActivity extends MainTabActivity {

    /** The running main screen, or null. */
    public static MainActivity current;

    private PlaybackListener playbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    @Override
    public void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    @Override
    public void doWhenClickAddPlaylist(View view) {
        if (playbackListener != null) {
            playbackListener.doWhenClickAddPlaylist(view);
        }
    }

    @Override
    public void doWhenClickAddQueue(View view) {
        if (playbackListener != null) {
            playbackListener.doWhenClickAddQueue(view);
        }
    }

    @Override
    public void doWhenClickBack(View view) {
        if (playbackListener != null) {
            playbackListener.doWhenClickBack(view);
        }
    }

    @Override
    public void doWhenClickDelete(View view) {
        if (playbackListener != null) {
            playbackListener.doWhenClickDelete(view);
        }
    }
}
