/*
 * Holds app-wide state for a music player: the music list and queue, playback indexes and mode,
 * and several flags saved in preferences. getInstance returns this state once onCreate has stored
 * the instance. Startup runs in two stages. attachBaseContext binds the context, installs MultiDex
 * and stops the finalizer watchdog. onCreate then sets the instance, configures the image loader,
 * reads the flags and player settings, starts the SDKs and registers lifecycle and memory
 * callbacks. Each flag setter writes the field and its preference together, and switchPlayMode
 * steps a MusicService through a fixed cycle of repeat and shuffle values.
 */
package kx.music.equalizer.player;

import android.content.Context;
import android.widget.Toast;

import vendor.core.app.runtime.AnalyticsSettings;
import vendor.core.app.runtime.ContextBinder;
import vendor.core.app.runtime.NativeBootstrap;
import vendor.core.app.runtime.SdkBootstrap;
import vendor.core.app.runtime.ToastHelper;
import vendor.ui.theme.UiUtils;
import com.nostra13.universalimageloader.utils.L;
import vendor.sdk.start.SdkStarter;
import vendor.setup.common.app.helper.SdkInitHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import kx.music.equalizer.player.entry.MainEntry;
import kx.music.equalizer.player.lrc.SharedPrefsUtil;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.util.Logger;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import app.player.PlayerSettings;
import app.player.PlayerSettings2;
import app.ui.callback.PlaybackSpeedSettings;

public class MyApplication extends AbstractApplication {

    /**
     * Assigned in onCreate, so getInstance returns null to any caller that runs earlier, including
     * code reached from attachBaseContext.
     */
    private static MyApplication instance;
    /**
     * Neither list is created here, so both stay null until other code assigns them.
     */
    public ArrayList<Music> musicList;
    public ArrayList<Music> musicQueue;

    /**
     * Starts at -1, while currentIndex starts at 0.
     */
    public int playingIndex = -1;
    public int currentIndex;
    public int playMode = 0;
    public long lastPlayTime;
    public boolean removeAds;
    public boolean hotAppClicked;
    public boolean marqueeClicked;
    public boolean requestRadio;
    public boolean radioMode;
    public boolean firstRequestPermission;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    static {
        // Runs once when the class loads, before the constructor. SdkBootstrap.init is also called
        // in the constructor and again at the end of onCreate.
        SdkBootstrap.init();
        NativeBootstrap.load();
    }

    public MyApplication() {
        SdkBootstrap.init();
    }

    /**
     * SdkInitHelper.init runs before the flags are read. A key that was never written falls back
     * to its default, which is false for every flag except is_first_request_permission, whose
     * default is true.
     */
    private void loadSettings() {
        SdkInitHelper.init(this);
        this.removeAds = ((Boolean) SharedPrefsUtil.get(this, "is_remove_ads", false)).booleanValue();
        this.hotAppClicked = ((Boolean) SharedPrefsUtil.get(this, "isClick_hot_app", false)).booleanValue();
        this.marqueeClicked = ((Boolean) SharedPrefsUtil.get(this, "isClick_marquee", false)).booleanValue();
        this.requestRadio = ((Boolean) SharedPrefsUtil.get(this, "is_request_radio", false)).booleanValue();
        this.firstRequestPermission = ((Boolean) SharedPrefsUtil.get(this, "is_first_request_permission", true)).booleanValue();
    }

    private void initSdk() {
        SdkStarter.start(this);
    }

    private void initImageLoader() {
        // Builds the image loader from the builder defaults. Universal Image Loader refuses
        // display calls until init has run, so this comes first in onCreate.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        L.writeDebugLogs(false);
        // Debug lines are off first, then every log line.
        L.disableLogging();
        L.writeLogs(false);
    }

    private void registerCallbacks() {
        // Both callback objects receive this application, so they can reach its state directly.
        registerActivityLifecycleCallbacks(new LifecycleCallbacks(this));
        registerComponentCallbacks(new MemoryCallbacks(this));
    }

    /**
     * Writes the in-memory flag and saves it under the same key loadSettings reads, so the value
     * survives a restart.
     */
    public void setHotAppClicked(boolean isClicked) {
        this.hotAppClicked = isClicked;
        SharedPrefsUtil.put(this, "isClick_hot_app", isClicked);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must come first because the base context is attached only by it, and the calls
        // below use this application as a Context.
        super.attachBaseContext(base);
        ContextBinder.bind(this);
        // MultiDex.install makes classes in the secondary dex files loadable. Running it here puts
        // it ahead of everything onCreate does.
        MultiDex.install(this);
        disableFinalizerWatchdog();
        AnalyticsSettings.configure();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextBinder.bind(this);
        // Stored before the init steps below, so any of them that call getInstance receive this
        // object rather than null.
        instance = this;
        initImageLoader();

        loadSettings();
        // the other version's player settings (its application's part), read by its playback service
        PlayerSettings.getInstance().loadSettings(this);
        // Each settings singleton loads its own stored values from this context.
        PlayerSettings2.getInstance().load(this);
        PlaybackSpeedSettings.getInstance().load(this);
        initSdk();
        registerCallbacks();
        // UiUtils receives the application context and the MainEntry class name, and then the
        // colorPrimary resource as its primary colour.
        UiUtils.init(this.getApplicationContext(), MainEntry.class.getName());
        UiUtils.setPrimaryColor(ContextCompat.getColor(this, R.color.colorPrimary));
        SdkBootstrap.init();
    }

    public void setMarqueeClicked(boolean isClicked) {
        this.marqueeClicked = isClicked;
        SharedPrefsUtil.put(this, "isClick_marquee", isClicked);
    }

    public void setRequestRadio(boolean isRequested) {
        this.requestRadio = isRequested;
        SharedPrefsUtil.put(this, "is_request_radio", isRequested);
    }

    /**
     * Uses reflection to call stop, which is declared on the superclass, on the static INSTANCE of
     * the runtime's FinalizerWatchdogDaemon. That daemon ends the process when a finalizer runs
     * too long. Any Throwable, such as a class or field missing on a given runtime, is printed and
     * ignored, so startup continues.
     */
    public static void disableFinalizerWatchdog() {
        try {
            Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Method method = clazz.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);
            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            method.invoke(field.get(null));
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

    }

    /**
     * Follows the other setters: the field and its preference are written together.
     */
    public void setFirstRequestPermission(boolean bool) {
        this.firstRequestPermission = bool;
        SharedPrefsUtil.put(this,"is_first_request_permission",bool);
    }

    // Cycles to the next repeat/shuffle combination and announces the new mode
    public void switchPlayMode(MusicService mMusicService) {
        Logger.log("测试", "repeatMode为：" + mMusicService.getRepeatMode() + " shuffleMode为：" + mMusicService.getShuffleMode());
        // Cycles through (repeat, shuffle) pairs: (0,0) to (0,1), (0,1) to (2,0), (2,0) to (1,0),
        // (1,0) to (2,1), and (2,1) back to (0,0). For example, starting at (2,0), the third
        // branch sets (1,0) and shows the single_cycle_play_Mode toast.
        if (mMusicService.getRepeatMode() == 0 &&
                mMusicService.getShuffleMode() == 0) {
            mMusicService.setRepeatMode(0);
            mMusicService.setShuffleMode(1);
            ToastHelper.show(
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.random_play),
                            Toast.LENGTH_SHORT));
        } else if (mMusicService.getRepeatMode() == 0 &&
                mMusicService.getShuffleMode() == 1) {//列表循环长模式
            mMusicService.setRepeatMode(2);
            mMusicService.setShuffleMode(0);
            ToastHelper.show(
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.list_romdom_playback_Mode),
                            Toast.LENGTH_SHORT));
        } else if (mMusicService.getRepeatMode() == 2 &&
                mMusicService.getShuffleMode() == 0){//单曲模式
            mMusicService.setRepeatMode(1);
            mMusicService.setShuffleMode(0);
            ToastHelper.show(
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.single_cycle_play_Mode),
                            Toast.LENGTH_SHORT));
        } else if (mMusicService.getRepeatMode() == 1 &&
                mMusicService.getShuffleMode() == 0){//列表随机循环模式
            mMusicService.setRepeatMode(2);
            mMusicService.setShuffleMode(1);
            ToastHelper.show(
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Loop_random_play),
                            Toast.LENGTH_SHORT));
        } else if(mMusicService.getRepeatMode() == 2 &&
                mMusicService.getShuffleMode() == 1){//正常模式
            mMusicService.setRepeatMode(0);
            mMusicService.setShuffleMode(0);
            ToastHelper.show(
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nomalMode),
                            Toast.LENGTH_SHORT));
        } else {
            // Handles any pair outside the cycle, such as (1,1), and lands on the same state and
            // toast as the second branch.
            mMusicService.setRepeatMode(2);
            mMusicService.setShuffleMode(0);
            ToastHelper.show(
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.list_romdom_playback_Mode),
                            Toast.LENGTH_SHORT));
        }
    }
}
