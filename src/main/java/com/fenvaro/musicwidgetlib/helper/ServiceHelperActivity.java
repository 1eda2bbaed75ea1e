/*
 * Routes widget clicks through a one-pixel activity that acts on its intent in onCreate and
 * finishes itself in onResume. handleIntent first checks an optional restart extra, then
 * dispatches on the intent action to one handler per widget button. Each playback handler acts on
 * the shared player from PlayerManager directly when that player exists and the music service is
 * running. Otherwise it starts the service by class name with an extra naming the pending command.
 * The picture action opens either the main activity or the splash screen, depending on whether the
 * main activity is running.
 */
package com.fenvaro.musicwidgetlib.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenvaro.musicwidgetlib.utils.AppStateUtils;
import kx.music.equalizer.player.util.Logger;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;

import music.player.base.api.MusicPlayer;

public class ServiceHelperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is shrunk before any handler runs, so the activity is not laid out at full
        // size while it starts other components.
        setupWindow();

        handleIntent();
        Logger.log("测试--", "ServiceHelperActivity#onCreate。。。Over,,,即将finish!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing here rather than in onCreate lets the activity reach the resumed state once,
        // after handleIntent has already dispatched the click.
        finish();
    }

    // Shrinks the window to a single pixel in the top-left corner so the activity stays invisible
    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
    }

    private void handleIntent() {
        // Both the restart extra and the action are read from this intent, so without it neither
        // step applies.
        if (getIntent() == null) return;

        // The extra and the action are independent: an intent carrying both runs the restart check
        // first and then the button handler.
        String helperExtra = getIntent().getStringExtra("Service_Helper_Extras");
        if (helperExtra != null) {
            Logger.log("测试--", "#ServiceHelperActivity#initAction#message=" + helperExtra + " serviceName=kx.music.equalizer.player.MusicService");
            // Any other extra value is only logged.
            if (helperExtra.equals("Restart_Service")) {
                startMusicService();
            }
        }

        String action = getIntent().getAction();
        // An action matching none of the cases below leaves the switch with no effect.
        if (action == null) return;
        switch (action) {
            case "click_widget_play":
                doPlay();
                break;
            case "click_widget_next":
                doNext();
                break;
            case "click_widget_previous":
                doPrevious();
                break;
            case "click_widget_favorites":
                doFavorites();
                break;
            case "click_widget_mode":
                doMode();
                break;
            // This action string is matched exactly as written, so senders must use the same
            // spelling.
            case "click_widgt_picture":
                doMainActivity();
                break;
        }
    }

    private void startMusicService() {
        // Nothing is started when the service already runs or the main activity is in the
        // foreground.
        if (AppStateUtils.isServiceRunning(this, "kx.music.equalizer.player.MusicService") ||
                AppStateUtils.isActivityInForeground(this, "kx.music.equalizer.player.MainActivity")) {
            return;
        }
        try {
            Logger.log("测试--","#ServiceHelperActivity#需要打开音乐服务...");
            // The service class is resolved by name at runtime; if it cannot be loaded or
            // startService throws, the Throwable is caught and only logged.
            Intent i = new Intent(this.getApplicationContext(), Class.forName("kx.music.equalizer.player.MusicService"));
            // This extra value marks a plain restart with no pending command; each button handler
            // below sends its own variant of it.
            i.putExtra("resartServiceExtras", "in.musicservie.update.your.widget");
            startService(i);
        } catch (Throwable t) {
            Logger.log("ServiceHelperActivity", "异常#doStartService#" + t.getMessage());
        }
    }

    private void doMainActivity() {
        // A running main activity, even in the background, is opened directly; otherwise the
        // splash screen is started instead.
        if (AppStateUtils.isActivityRunning(this, "kx.music.equalizer.player.MainActivity")) {
            try {
                Logger.log("测试--","#ServiceHelperActivity#MainActivity在后台，直接跳");
                startActivity(new Intent(this, Class.forName("kx.music.equalizer.player.MainActivity")));
            } catch (Throwable t) {
                Logger.log("ServiceHelperActivity", "异常#doMainActivity#" + t.getMessage());
            }
        } else {
            try {
                Logger.log("测试--","#ServiceHelperActivity#MainActivity不在前台，跳启动页");
                startActivity(new Intent(this, Class.forName("kx.music.equalizer.player.SplashActivity")));
            } catch (Throwable t) {
                Logger.log("ServiceHelperActivity", "异常#doMainActivity#" + t.getMessage());
            }
        }
    }

    private void doMode() {
        // Acting directly needs both a player instance and a running service. If either is
        // missing, the mode switch is handed over by starting the service with a mode-specific
        // extra value.
        MusicPlayer musicPlayer = PlayerManager.getInstance().getPlayer();
        if(musicPlayer != null && AppStateUtils.isServiceRunning(this, "kx.music.equalizer.player.MusicService")) {
            musicPlayer.switchPlayMode();
        } else {
            try {
                Logger.log("测试--","#ServiceHelperActivity#1需要打开音乐服务...然后改变播放模式");
                Intent i = new Intent(this.getApplicationContext(), Class.forName("kx.music.equalizer.player.MusicService"));
                i.putExtra("resartServiceExtras", "in.musicservie.update.your.widget.and.mode");
                startService(i);
            } catch (Throwable t) {
                Logger.log("ServiceHelperActivity", "异常#doFavorites#" + t.getMessage());
            }
        }
    }

    private void doFavorites() {
        MusicPlayer musicPlayer = PlayerManager.getInstance().getPlayer();
        // Same pattern as doMode: direct toggle when possible, otherwise a service start carrying
        // the favorites extra value.
        if(musicPlayer != null && AppStateUtils.isServiceRunning(this, "kx.music.equalizer.player.MusicService")) {
            musicPlayer.toggleFavorite();
        } else {
            try {
                Logger.log("测试--","#ServiceHelperActivity#1需要打开音乐服务...然后改变喜欢模式");
                Intent i = new Intent(this.getApplicationContext(), Class.forName("kx.music.equalizer.player.MusicService"));
                i.putExtra("resartServiceExtras", "in.musicservie.update.your.widget.and.favorites");
                startService(i);
            } catch (Throwable t) {
                Logger.log("ServiceHelperActivity", "异常#doFavorites#" + t.getMessage());
            }
        }
    }

    private void doPrevious() {
        MusicPlayer musicPlayer = PlayerManager.getInstance().getPlayer();
        // Direct skip back when possible, otherwise a service start carrying the previous extra
        // value.
        if(musicPlayer != null && AppStateUtils.isServiceRunning(this, "kx.music.equalizer.player.MusicService")) {
            musicPlayer.previous();
        } else {
            try {
                Logger.log("测试--","#ServiceHelperActivity#1需要打开音乐服务...然后上一曲");
                Intent i = new Intent(this.getApplicationContext(), Class.forName("kx.music.equalizer.player.MusicService"));
                i.putExtra("resartServiceExtras", "in.musicservie.update.your.widget.and.previous");
                startService(i);
            } catch (Throwable t) {
                Logger.log("ServiceHelperActivity", "异常#doPrevious#" + t.getMessage());
            }
        }
    }

    private void doNext() {
        MusicPlayer musicPlayer = PlayerManager.getInstance().getPlayer();
        // Direct skip forward when possible, otherwise a service start carrying the next extra
        // value.
        if(musicPlayer != null && AppStateUtils.isServiceRunning(this, "kx.music.equalizer.player.MusicService")) {
            musicPlayer.next();
        } else {
            try {
                Logger.log("测试--","#ServiceHelperActivity#1需要打开音乐服务...然后下一曲");
                Intent i = new Intent(this.getApplicationContext(), Class.forName("kx.music.equalizer.player.MusicService"));
                i.putExtra("resartServiceExtras", "in.musicservie.update.your.widget.and.next");
                startService(i);
            } catch (Throwable t) {
                Logger.log("ServiceHelperActivity", "异常#doNext#" + t.getMessage());
            }
        }
    }

    private void doPlay() {
        MusicPlayer musicPlayer = PlayerManager.getInstance().getPlayer();
        if(musicPlayer != null && AppStateUtils.isServiceRunning(this, "kx.music.equalizer.player.MusicService")) {
            // The single play button toggles: a playing player is paused, and any other state
            // starts playback.
            if (musicPlayer.isPlaying()) musicPlayer.pause();
            else musicPlayer.play();
        } else {
            try {
                Logger.log("测试--","#ServiceHelperActivity#1需要打开音乐服务...然后播放");
                Intent i = new Intent(this.getApplicationContext(), Class.forName("kx.music.equalizer.player.MusicService"));
                // When the service must be started first, this extra value stands for the play
                // request rather than a toggle.
                i.putExtra("resartServiceExtras", "in.musicservie.update.your.widget.and.play");
                startService(i);
            } catch (Throwable t) {
                Logger.log("ServiceHelperActivity", "异常#doPlay##" + t.getMessage());
            }
        }
    }


}
