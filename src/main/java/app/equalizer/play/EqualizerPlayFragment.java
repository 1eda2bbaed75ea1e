/*
 * Drives the player screen's cover, lyrics and spectrum display and its audio-effect panel: reverb
 * tiles, bass and virtualizer sliders, a five-band equalizer and named presets. initView finds the
 * views, then initState fills them from EffectPrefs, PresetDatabase and the current song,
 * initListeners wires input, and a broadcast receiver keeps them in step with playback, lyric,
 * volume and effect-switch events. Effect changes go to EffectTracker at once but are written to
 * EffectPrefs when a slider drag stops or a tile or preset is picked. The eqLevels array, the
 * presets list and reverbIndex are shared by the sliders, dialogs and receiver. A main-looper
 * UiHandler polls playback position for the lyric views and hides the cover buttons after a delay.
 */
package app.equalizer.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvaro.lyriclibrary.view.LyricView;
import com.fenvaro.lyriclibrary.view.TwoLyricView;
import com.fenvaro.musicbase.tempo.TempoFragment;
import com.fenvaro.musicplayer8.service.MusicService;
import com.fenvaro.musicplayer8.ui.activity.MainActivity;
import com.fenvaro.musicplayer8.ui.view.EqVerticalSeekbar;
import com.fenvaro.musicplayer8.ui.view.VolumeView;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.fenvaro.visualizerlibrary.view.CustomVisualizerView;

import app.base.BaseFragment;
import database.PresetDatabase;
import app.dialog.LyricDialog;
import effect.EffectConstants;
import effect.EffectTracker;
import model.Preset;
import app.listener.LyricListener;
import app.locator.ServiceHolder;
import app.locator.ServiceLocator;
import app.lyric.LyricBinder;
import model.Song2;
import app.mv.MvListActivityBuilder;
import app.media3.PlayerHolder;
import app.playback.CoverArt;
import kx.music.equalizer.player.MyApplication;
import app.playback.control.PlaybackController;
import app.player.BitmapReflectionUtil;
import app.player.PermissionHelper;
import app.player.PlayerSettings2;
import app.renderer.SpectrumRenderer;
import util.EffectPrefs;
import util.EffectSettings;
import util.ViewUtils;
import app.util.KeyboardUtil;
import app.util.RtlHelper;
import app.util.ToastUtil;
import app.video.MvItem;
import app.visualizer.VisualizerLauncher;
import kx.music.equalizer.player.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class EqualizerPlayFragment extends BaseFragment {
    /**
     * Outer layout whose touches toggle the cover buttons, and the container holding the native ad
     * removed in onDestroy.
     */
    private ViewGroup coverButtonLayout, nativeAdLayout;
    private ImageView coverView;
    private ImageView moreVisualButton, lyricButton, mvButton;
    private CustomVisualizerView visualizerView;
    private UiHandler handler;
    private TwoLyricView twoLyricView;
    private RelativeLayout lyricLayout;
    private LyricView lyricView;
    private ImageView editLyricButton, speedButton;
    /**
     * Six reverb tiles, numbered 1 to 6 in this order by onViewClick and updateReverbViews, plus
     * the label showing the matching preset name or the custom text.
     */
    private TextView smallRoomView, mediumRoomView, largeRoomView, mediumHallView, largeHallView, plateView, presetName;
    private ImageView effectSwitch;
    private EqVerticalSeekbar bassSeekbar, virtualSeekbar, eq1Seekbar, eq2Seekbar, eq3Seekbar, eq4Seekbar, eq5Seekbar;
    private VolumeView volumeView;
    /**
     * Presets loaded from PresetDatabase; the same list object is handed to PresetFragment and
     * changed in place by the save, rename and delete dialogs.
     */
    private List<Preset> presets;
    /**
     * Selected reverb tile, 0 for none and 1 to 6 for a tile; kept even while effects are off so
     * the highlight can come back when they are turned on.
     */
    private int reverbIndex;
    /**
     * Current band levels in whole steps, indexed 0 to 4 like eq1Seekbar to eq5Seekbar; written by
     * user drags and preset picks and matched against presets to name the label.
     */
    private int[] eqLevels;
    private AudioManager audioManager;
    /**
     * Id of the song whose cover was last loaded; starting at -1 makes the first real song load
     * its cover.
     */
    private long lastCoverId = -1;
    private Vibrator vibrator;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_play;
    }

    @Override
    public void initView(View RV) {
        // The handler is created before initState, because initState calls updateLyrics, which
        // posts the first progress message through it.
        handler = new UiHandler(this);
        coverButtonLayout = RV.findViewById(R.id.cover_btn_layout);
        nativeAdLayout = RV.findViewById(R.id.native_ad_layout);
        coverView = RV.findViewById(R.id.iv_cover);
        moreVisualButton = RV.findViewById(R.id.iv_more_visual);
        lyricButton = RV.findViewById(R.id.iv_bind_lyric);
        mvButton = RV.findViewById(R.id.iv_mv);
        visualizerView = RV.findViewById(R.id.visualizer_view);
        twoLyricView = RV.findViewById(R.id.twoLyricView);
        lyricLayout = RV.findViewById(R.id.lyricLayout);
        lyricView = RV.findViewById(R.id.lyricView);
        editLyricButton = RV.findViewById(R.id.iv_edit_lyric);
        smallRoomView = RV.findViewById(R.id.reverb_s_room);
        mediumRoomView = RV.findViewById(R.id.reverb_m_room);
        largeRoomView = RV.findViewById(R.id.reverb_l_room);
        mediumHallView = RV.findViewById(R.id.reverb_m_hall);
        largeHallView = RV.findViewById(R.id.reverb_l_hall);
        plateView = RV.findViewById(R.id.reverb_plate);
        effectSwitch = RV.findViewById(R.id.iv_effect_switch);
        presetName = RV.findViewById(R.id.tv_preset);
        speedButton = RV.findViewById(R.id.iv_speed);
        bassSeekbar = RV.findViewById(R.id.sb_bass);
        virtualSeekbar = RV.findViewById(R.id.sb_virtual);
        eq1Seekbar = RV.findViewById(R.id.sb_eq1);
        eq2Seekbar = RV.findViewById(R.id.sb_eq2);
        eq3Seekbar = RV.findViewById(R.id.sb_eq3);
        eq4Seekbar = RV.findViewById(R.id.sb_eq4);
        eq5Seekbar = RV.findViewById(R.id.sb_eq5);
        volumeView = RV.findViewById(R.id.volumeView);
        volumeView.setShowFloatValue(true);

        SpectrumRenderer spectrumRenderer = new SpectrumRenderer();
        spectrumRenderer.setSensitivity(1f);
        visualizerView.setRenderer(spectrumRenderer);
        visualizerView.setScaleHeight(1f);
        // Both system services are fetched here so initState can read the music stream volume
        // right after.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        speedButton.setVisibility(View.VISIBLE);
        // 初始化状态
        initState();
        // 点击事件
        initListeners();
        //广播事件
        registerUpdateReceiver();
    }

    @Override
    public void onViewClick(View view, int i) {
        if (i == R.id.iv_more_visual) {
            // The spectrum view needs audio-recording permission; without it the host activity is
            // asked to request it, and nothing opens.
            if (!PermissionHelper.hasRecordAudioPermission(getActivity())) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).requestRecordPermission(true);
                }
                return;
            }
            // Fetching stops before the full-screen visualizer opens so this view no longer holds
            // the audio session; onResume starts it again.
            visualizerView.stopFetching();
            VisualizerLauncher.launch(getActivity(), 0, true);
        } else if (i == R.id.iv_bind_lyric || i == R.id.iv_edit_lyric) {
            LyricDialog.create(getActivity(), PlaybackController.getCurrentSong()).show();
        } else if (i == R.id.iv_mv) {
            openMvPlayer();
        } else if (i == R.id.reverb_s_room) {
            toggleReverb(1);
        } else if (i == R.id.reverb_m_room) {
            toggleReverb(2);
        } else if (i == R.id.reverb_l_room) {
            toggleReverb(3);
        } else if (i == R.id.reverb_m_hall) {
            toggleReverb(4);
        } else if (i == R.id.reverb_l_hall) {
            toggleReverb(5);
        } else if (i == R.id.reverb_plate) {
            toggleReverb(6);
        } else if (i == R.id.iv_effect_switch) {
            // Flips the global adjust switch, saves it, repaints every effect control for the new
            // state and reports the change.
            boolean enable = !EffectSettings.getInstance().adjustEnabled;
            EffectSettings.getInstance().setAdjustEnabled(getActivity(), enable);
            setEffectEnabled(enable);
            EffectTracker.onEnabledChanged(enable);
        } else if (i == R.id.tv_preset) {
            // Presets can only be chosen while effects are on; otherwise the user is pointed at
            // the switch.
            if (!EffectSettings.getInstance().adjustEnabled) {
                showTurnOnTip();
                return;
            }
            PresetFragment fragment = PresetFragment.newInstance();
            fragment.show(getChildFragmentManager(), PresetFragment.class.getSimpleName());
            // The dialog gets the current presets list and level array, and its callbacks act on
            // this fragment's state.
            fragment.setPresets(presets, eqLevels);
            fragment.setListener(new PresetFragment.PresetListener() {
                @Override
                public void onPresetSelected(int position) {
                    Preset preset = presets.get(position);
                    presetName.setText(preset.getName());
                    // A copy is taken so later slider drags, which write into eqLevels, never
                    // change the preset's stored levels.
                    eqLevels = Arrays.copyOf(preset.getBandLevels(), preset.getBandLevels().length);
                    // Slider progress is the band level times 100 plus 1500, so level 0 sits at
                    // 1500, -3 at 1200 and +5 at 2000. This must stay the inverse of the (progress
                    // - 1500) / 100 decode in initEqSeekbars.
                    eq1Seekbar.setProgress(eqLevels[0] * 100 + 1500);
                    eq2Seekbar.setProgress(eqLevels[1] * 100 + 1500);
                    eq3Seekbar.setProgress(eqLevels[2] * 100 + 1500);
                    eq4Seekbar.setProgress(eqLevels[3] * 100 + 1500);
                    eq5Seekbar.setProgress(eqLevels[4] * 100 + 1500);
                    // The picked levels are saved and reported at once, since no drag-stop
                    // callback follows a programmatic change.
                    EffectPrefs.setBandLevels(getActivity(), eqLevels);
                    EffectTracker.onBandLevelsChanged(eqLevels);
                }

                @Override
                public void onEditPreset(int position) {
                    showEditPresetDialog(position);
                }

                @Override
                public void onSavePreset() {
                    showSavePresetDialog();
                }
            });
        } else if (i == R.id.iv_speed) {
            TempoFragment.newInstance().show(getParentFragmentManager(), "TempoDialogFragment");
        }
    }

    //初始化状态
    private void initState() {
        //歌曲信息
        updateMusicInfo();
        //歌词数据
        updateLyrics();
        //设置View状态
        updateVisualizer();
        //混响状态
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {    //系统音量等于0时混响停止
            EffectPrefs.setReverb(getActivity(), 0);
            reverbIndex = 0;
        } else {
            reverbIndex = EffectPrefs.getReverb(getActivity());
        }
        updateReverbViews(reverbIndex);
        //Bass等级
        int bassLevel = EffectPrefs.getBassLevel(getActivity());
        bassSeekbar.setProgress(bassLevel);
        //环绕等级
        int virtualLevel = EffectPrefs.getVirtualLevel(getActivity());
        virtualSeekbar.setProgress(virtualLevel);
        //均衡器
        eqLevels = EffectPrefs.getBandLevels(getActivity());
        eq1Seekbar.setProgress(eqLevels[0] * 100 + 1500);
        eq2Seekbar.setProgress(eqLevels[1] * 100 + 1500);
        eq3Seekbar.setProgress(eqLevels[2] * 100 + 1500);
        eq4Seekbar.setProgress(eqLevels[3] * 100 + 1500);
        eq5Seekbar.setProgress(eqLevels[4] * 100 + 1500);
        // Presets load after eqLevels is set, so updatePresetName can compare the two right away.
        presets = new PresetDatabase(getActivity()).getPresets();
        updatePresetName();
        //是否可操作
        boolean enable = EffectSettings.getInstance().adjustEnabled;
        // This runs last so, when effects are off, it repaints the reverb tiles as unselected
        // after updateReverbViews drew the stored choice.
        setEffectEnabled(enable);
    }

    //点击事件
    private void initListeners() {
        coverButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Only the first finger-down of a gesture toggles the buttons; the visual button's
                // visibility stands as the shown or hidden state.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (moreVisualButton.getVisibility() == View.VISIBLE) {
                        hideCoverButtons();
                    } else {
                        showCoverButtons();
                    }
                }
                // Returning false leaves the touch unconsumed, so views under the finger still
                // receive it.
                return false;
            }
        });
        setClickListeners(moreVisualButton, lyricButton, editLyricButton, mvButton,
                smallRoomView, mediumRoomView, largeRoomView, mediumHallView, largeHallView, plateView, effectSwitch, presetName, speedButton);
        // The five band sliders get one listener each, bound to their array index 0 to 4 in this
        // order.
        initEqSeekbars(eq1Seekbar, eq2Seekbar, eq3Seekbar, eq4Seekbar, eq5Seekbar);
        //Bass
        bassSeekbar.setOnProgressChangedListener(new EqVerticalSeekbar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(EqVerticalSeekbar seekbar, int progress, boolean fromUser) {
                // Label is the slider's share of its maximum as a whole percent, rounded down:
                // with a maximum of 1000, progress 255 shows 25.
                seekbar.setValue(String.valueOf(progress * 100 / seekbar.getMax()));
                // Reported on every change, programmatic ones included, while the saved value is
                // only written when the drag ends.
                EffectTracker.onBassChanged(progress);
                if (fromUser) {
                    if (PlayerSettings2.getInstance().isVibrationEnabled()) {
                        // Pattern with no start delay and one 15 ms pulse; -1 means it does not
                        // repeat, giving a short tick per step.
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                }
            }

            @Override
            public void onDisabledTouch() {
                showTurnOnTip();
            }

            @Override
            public void onStopTrackingTouch(EqVerticalSeekbar seekbar) {
                // Saving only on release avoids a write for every intermediate position during a
                // drag.
                EffectPrefs.setBassLevel(getActivity(), seekbar.getProgress());
            }
        });
        //Virtual
        virtualSeekbar.setOnProgressChangedListener(new EqVerticalSeekbar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(EqVerticalSeekbar seekbar, int progress, boolean fromUser) {
                seekbar.setValue(String.valueOf(progress * 100 / seekbar.getMax()));
                EffectTracker.onVirtualChanged(progress);
                if (fromUser) {
                    if (PlayerSettings2.getInstance().isVibrationEnabled()) {
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                }
            }

            @Override
            public void onDisabledTouch() {
                showTurnOnTip();
            }

            @Override
            public void onStopTrackingTouch(EqVerticalSeekbar seekbar) {
                EffectPrefs.setVirtualLevel(getActivity(), seekbar.getProgress());
            }
        });

        //双行歌词View
        twoLyricView.setOnLyricListener(new LyricListener() {
            @Override
            public void onLyricClick(boolean show) {
                // A tap that asks to show opens the full scrolling lyric layout over the cover.
                if (show) {
                    lyricLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        //滚动歌词View
        lyricView.setOnPlayClickListener(new LyricListener() {
            @Override
            public boolean onPlayClick(long time) {
                // Seeks to the tapped line's time, cut to int milliseconds, and resumes playback;
                // returning true marks the tap handled.
                PlayerHolder.getInstance().seekTo((int) time);
                PlaybackController.resume();
                return true;
            }

            @Override
            public void onLyricClick(boolean show) {
                // Tapping the scrolling lyrics closes the full layout and returns to the cover.
                lyricLayout.setVisibility(View.GONE);
            }
        });
    }

    //注册广播
    private void registerUpdateReceiver() {
        // Actions are plain strings or built by LyricBinder and EffectConstants from the context;
        // updateReceiver handles each of them and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.UPDATE_MUSIC_INFO");
        filter.addAction("kx.music.equalizer.player.UPDATE_PLAY_STATE");
        filter.addAction("kx.music.equalizer.player.UPDATE_COVER");
        filter.addAction(LyricBinder.getLoadingAction(getActivity()));
        filter.addAction(LyricBinder.getUpdateAction(getActivity()));
        filter.addAction("kx.music.equalizer.player.VOLUME_CHANGED");
        filter.addAction(EffectConstants.getEnableAction(getActivity()));
        filter.addAction(EffectConstants.getVolumeBoostAction(getActivity()));
        filter.addAction(EffectConstants.getReverbResetAction(getActivity()));
        // The receiver hears only the program's own broadcasts; from Android 14 on it must say it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, filter);
        }
    }

    //切换混响状态
    private void toggleReverb(int type) {
        //是否可操作判断
        if (!EffectSettings.getInstance().adjustEnabled) {
            // Reverb changes are blocked while effects are off.
            showTurnOnTip();
            return;
        }
        //是否有音量判断
        if (audioManager == null) {
            // Fetched again when missing, so a call that comes before initView fills the field
            // still works.
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        // With the music stream at zero no reverb is applied; a toast explains why and the
        // selection stays as it was.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            ToastUtil.show(getActivity(), R.string.boost_zero);
            return;
        }
        // Tapping the selected tile turns reverb off, any other tile selects it: with 3 selected,
        // tapping 3 gives 0 and tapping 5 gives 5.
        reverbIndex = reverbIndex == type ? 0 : type;
        updateReverbViews(reverbIndex);
        EffectTracker.onReverbChanged(reverbIndex);
        // The new choice is saved right away, unlike slider values, which wait for the drag to
        // end.
        EffectPrefs.setReverb(getActivity(), reverbIndex);
    }

    //显示封面按钮, AlphaAnimation渐变动画
    private void showCoverButtons() {
        // Fades in to 0.6 alpha over 100 ms; only buttons that are currently gone are shown and
        // animated.
        Animation animation = new AlphaAnimation(0.0f, 0.6f);
        animation.setDuration(100);
        if (moreVisualButton != null && moreVisualButton.getVisibility() == View.GONE) {
            moreVisualButton.setVisibility(View.VISIBLE);
            moreVisualButton.startAnimation(animation);
        }
        if (lyricButton != null && lyricButton.getVisibility() == View.GONE) {
            // The lyric button appears only when lyrics are enabled in the player settings.
            if (PlayerSettings2.getInstance().isLyricEnabled()) {
                lyricButton.setVisibility(View.VISIBLE);
                lyricButton.startAnimation(animation);
            }
        }
        //3秒后隐藏图标
        if (handler != null) {
            // Any pending hide is cancelled first, so each show restarts the 3000 ms timer instead
            // of stacking hides.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    private void hideCoverButtons() {
        // Mirror of showCoverButtons: a 100 ms fade from 0.6 to 0 on buttons that are visible.
        Animation animation = new AlphaAnimation(0.6f, 0.0f);
        animation.setDuration(100);
        if (moreVisualButton != null && moreVisualButton.getVisibility() == View.VISIBLE) {
            moreVisualButton.setVisibility(View.GONE);
            moreVisualButton.startAnimation(animation);
        }
        if (lyricButton != null && lyricButton.getVisibility() == View.VISIBLE) {
            lyricButton.setVisibility(View.GONE);
            lyricButton.startAnimation(animation);
        }
        if (handler != null) {
            // Cancels the timed hide, since the buttons are already gone.
            handler.removeMessages(2);
        }
    }

    /**
     * Runs on the main looper so its messages can touch views; message 1 updates lyric progress
     * and message 2 hides the cover buttons. The fragment is held through a weak reference so
     * queued messages do not keep it alive, and messages that arrive after it is collected are
     * dropped.
     */
    private static class UiHandler extends Handler {
        private WeakReference reference;

        public UiHandler(EqualizerPlayFragment myFragment) {
            super(Looper.getMainLooper());
            reference = new WeakReference(myFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EqualizerPlayFragment myFragment = (EqualizerPlayFragment) reference.get();
            if (myFragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (MusicService.getInstance() != null) {
                        // Duration and position are cut to int before they reach the lyric views.
                        int duration = (int) MusicService.getInstance().getDuration();
                        int position = (int) MusicService.getInstance().getCurrentPosition();
                        if (myFragment.twoLyricView != null) {
                            myFragment.twoLyricView.updateProgress(position, duration);
                        }
                        if (myFragment.lyricView != null) {
                            myFragment.lyricView.updateProgress(position, duration);
                        }
                        // While playing, message 1 posts itself again every 100 ms; once playback
                        // stops the chain ends until startLyricUpdate begins a new one.
                        if (MusicService.getInstance().isPlaying()) {
                            //此方法会不断的发送消息
                            sendEmptyMessageDelayed(1, 100);
                        }
                    }
                    break;
                case 2:
                    myFragment.hideCoverButtons();
                    break;
            }
        }
    }

    //更新预设名称
    private void updatePresetName() {
        // The first preset whose levels equal eqLevels element by element names the label,
        // otherwise the custom text shows; with no presets loaded the label keeps its text.
        if (presets != null && presets.size() > 0) {
            Preset currentPreset = null;
            for (Preset preset : presets) {
                if (Arrays.equals(eqLevels, preset.getBandLevels())) {
                    currentPreset = preset;
                    break;
                }
            }
            if (currentPreset != null) {
                presetName.setText(currentPreset.getName());
            } else {
                presetName.setText(getResources().getString(R.string.custom));
            }
        }
    }

    private void showTurnOnTip() {
        // Does nothing while effects are on, so disabled-touch callbacks only warn when the switch
        // is actually off.
        if (EffectSettings.getInstance().adjustEnabled) {
            return;
        }
        ToastUtil.show(getActivity(), R.string.turn_on_equalizer_tip);
        // The switch is highlighted to show the user where to turn effects on.
        RtlHelper.highlight(effectSwitch);
    }

    //均衡器SeekBar属性设置
    private void initEqSeekbars(EqVerticalSeekbar... seekbars) {
        for (int i = 0; i < seekbars.length; i++) {
            EqVerticalSeekbar seekbar = seekbars[i];
            if (seekbar != null) {
                final int index = i;
                seekbar.setOnProgressChangedListener(new EqVerticalSeekbar.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(EqVerticalSeekbar seekbar, int progress, boolean fromUser) {
                        // Decodes the slider back to a band level; Java integer division rounds
                        // toward zero, so 1750 gives 2, 1250 gives -2 and 1450 gives 0.
                        int value = (progress - 1500) / 100;
                        // Positive levels get a plus sign, so the label reads +2, 0 or -2.
                        seekbar.setValue(value > 0 ? "+" + value : String.valueOf(value));
                        // Programmatic changes, such as a preset pick or initState, only refresh
                        // the label; user drags also change eqLevels, report the band and re-match
                        // the preset name.
                        if (fromUser) {
                            eqLevels[index] = value;
                            EffectTracker.onBandLevelChanged(index, value);
                            updatePresetName();
                            if (PlayerSettings2.getInstance().isVibrationEnabled()) {
                                vibrator.vibrate(new long[]{0, 15}, -1);
                            }
                        }
                    }

                    @Override
                    public void onDisabledTouch() {
                        showTurnOnTip();
                    }

                    @Override
                    public void onStopTrackingTouch(EqVerticalSeekbar seekbar) {
                        // The whole array is saved when any band's drag ends.
                        EffectPrefs.setBandLevels(getActivity(), eqLevels);
                    }
                });
            }
        }
    }

    public boolean isLyricLayoutShown() {
        // True only when the full lyric layout exists and is visible.
        return lyricLayout != null && lyricLayout.getVisibility() == View.VISIBLE;
    }

    //隐藏歌词布局, 返回是否执行了隐藏
    public boolean hideLyricLayout() {
        // Returns true only when the layout was open and got hidden, so a caller can tell whether
        // anything was closed.
        if (lyricLayout != null && lyricLayout.getVisibility() == View.VISIBLE) {
            lyricLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    //保存
    private void showSavePresetDialog() {
        View RV = LayoutInflater.from(getActivity()).inflate(R.layout.save_preset, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        // The content view is set after show, so the custom layout replaces the default alert
        // content put in place when the dialog is shown.
        dialog.setContentView(RV);
        // Clearing this flag lets the EditText in the custom layout bring up the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Taps outside do not close the dialog, so it ends only through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        EditText editText = RV.findViewById(R.id.rename_etv);
        Button cancelButton = RV.findViewById(R.id.cancel);
        Button saveButton = RV.findViewById(R.id.save);
        KeyboardUtil.showKeyboard(editText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(editText);
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before checks: blank names are refused, and names of 80 or
                // more characters are refused, so 79 is the longest accepted.
                String editName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(editName)) {
                    ToastUtil.show(getActivity(), R.string.name_not_null);
                    return;
                } else if (editName.length() >= 80) {
                    ToastUtil.show(getActivity(), R.string.name_max_length);
                    return;
                }
                // An exact, case-sensitive match with any existing trimmed preset name refuses the
                // save.
                for (int i = 0; i < presets.size(); i++) {
                    if (presets.get(i).getName().trim().equals(editName)) {
                        ToastUtil.show(getActivity(), R.string.name_duplicate);
                        return;
                    }
                }
                Preset preset = new Preset();
                preset.setName(editName);
                // The preset gets a copy of the levels, so later drags do not change it.
                preset.setBandLevels(Arrays.copyOf(eqLevels, eqLevels.length));
                // The database returns the new row id; a negative id is treated as failure and the
                // list is left unchanged.
                int id = new PresetDatabase(getActivity()).insert(preset);
                if (id < 0) {
                    ToastUtil.show(getActivity(), R.string.fail);
                } else {
                    preset.setId(id);
                    // On success the preset joins the shared list and the label shows it, since it
                    // matches the current levels.
                    presets.add(preset);
                    presetName.setText(editName);
                    ToastUtil.show(getActivity(), R.string.success);
                }
                KeyboardUtil.hideKeyboard(editText);
                dialog.dismiss();
            }
        });
    }

    //编辑
    private void showEditPresetDialog(int position) {
        View RV = LayoutInflater.from(getActivity()).inflate(R.layout.edit_preset, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setContentView(RV);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(false);
        EditText editText = RV.findViewById(R.id.rename_etv);
        ImageView cancelButton = RV.findViewById(R.id.cancel);
        Button deleteButton = RV.findViewById(R.id.delete);
        Button saveButton = RV.findViewById(R.id.save);
        // The field starts with the chosen preset's current name; position indexes the shared
        // presets list.
        editText.setText(presets.get(position).getName());
        KeyboardUtil.showKeyboard(editText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(editText);
                dialog.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is deleted by the preset's id, then the list entry is removed by
                // position.
                new PresetDatabase(getActivity()).delete(presets.get(position).getId());
                // The label is checked before the remove, because afterwards position points at a
                // different preset or past the end.
                if (presetName.getText().toString().equals(presets.get(position).getName())) {
                    presetName.setText(getResources().getString(R.string.custom));
                }
                presets.remove(position);
                ToastUtil.show(getActivity(), R.string.success);
                KeyboardUtil.hideKeyboard(editText);
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same validation as saving: trimmed, non-blank, under 80 characters and not equal
                // to any existing preset name.
                String editName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(editName)) {
                    ToastUtil.show(getActivity(), R.string.name_not_null);
                    return;
                } else if (editName.length() >= 80) {
                    ToastUtil.show(getActivity(), R.string.name_max_length);
                    return;
                }
                for (int i = 0; i < presets.size(); i++) {
                    if (presets.get(i).getName().trim().equals(editName)) {
                        ToastUtil.show(getActivity(), R.string.name_duplicate);
                        return;
                    }
                }
                // The label is compared with the old name before setName overwrites it, so a label
                // showing this preset follows the rename.
                if (presetName.getText().toString().equals(presets.get(position).getName())) {
                    presetName.setText(editName);
                }
                new PresetDatabase(getActivity()).rename(presets.get(position).getId(), editName);
                presets.get(position).setName(editName);
                ToastUtil.show(getActivity(), R.string.success);
                KeyboardUtil.hideKeyboard(editText);
                dialog.dismiss();
            }
        });
    }

    private void openMvPlayer() {
        // Only an MV track opens the player; with no song, a non-MV song or an empty queue nothing
        // happens.
        Song2 song = PlaybackController.getCurrentSong();
        if (song == null) {
            return;
        }
        // 类型7为MV
        if (song.getType() != 7) {
            return;
        }
        List<Song2> songList = PlaybackController.getQueue();
        if (songList == null || songList.isEmpty()) {
            return;
        }
        // startIndex is the current song's place among MV entries only: for a queue of audio, MV
        // A, audio, MV B with B playing, the list is A, B and startIndex is 1; if no id matches it
        // stays 0.
        int startIndex = 0;
        List<MvItem> mvItems = new ArrayList<>();
        for (int i = 0; i < songList.size(); i++) {
            Song2 model = songList.get(i);
            if (model.getType() == 7) {
                MvItem mvItem = new MvItem();
                mvItem.setId(model.getId());
                // Each MV entry copies id, title as a string, artist, duration and album art from
                // the queue item.
                mvItem.setTitle(model.getTitle().toString());
                mvItem.setArtist(model.getArtist());
                mvItem.setDuration(model.getDuration());
                mvItem.setAlbumArt(model.getAlbumArt());
                mvItems.add(mvItem);
                if (model.getId() == song.getId()) {
                    startIndex = mvItems.size() - 1;
                }
            }
        }
        try {
            ServiceHolder serviceHolder = ServiceLocator.getInstance();
            Objects.requireNonNull(serviceHolder);
            MvListActivityBuilder.Builder builder = new MvListActivityBuilder.Builder();
            builder.setShowAd(false);
            builder.setMvList(mvItems);
            builder.setStartIndex(startIndex);
            // The built object observes the service holder's live data, tied to this fragment's
            // view lifecycle; any exception, including a null holder, is printed and nothing
            // opens.
            serviceHolder.getLiveData().observe(getViewLifecycleOwner(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startLyricUpdate() {
        if (handler != null) {
            // Removing the pending message first keeps only one 100 ms polling chain running,
            // however often this is called.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    //设置View状态
    private void updateVisualizer() {
        // Only acts while the fragment is added and visible, so a hidden fragment never attaches
        // to the audio session.
        if (isAdded() && isVisible()) {
            if (visualizerView != null) {
                if (PlayerHolder.getInstance().isPlaying()) {
                    // While playing, the spectrum attaches to the player's audio session and the
                    // effect tracker is told to reapply.
                    visualizerView.startFetching(PlayerHolder.getInstance().getAudioSessionId(), true);
                    EffectTracker.onEffectChanged();
                } else {
                    // When not playing, the spectrum is detached by passing session 0.
                    visualizerView.startFetching(0, false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The receiver registered in initView is removed; an exception, such as when it was
            // never registered, is only printed.
            getContext().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            // Clears every pending poll and hide message so none run against the destroyed
            // fragment.
            handler.removeCallbacksAndMessages(null);
        }
        AdsHelper.getInstance(getActivity().getApplication()).removeNativeAd(nativeAdLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visualizerView != null) {
            // Detaches the visualizer from the audio session while the fragment is not in the
            // foreground; onResume reattaches it.
            visualizerView.startFetching(0, false);
        }
    }

    //根据设置显示频谱和歌词
    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the spectrum detached in onPause, then applies the visualizer and lyric
        // visibility settings.
        updateVisualizer();
        if (visualizerView != null) {
            visualizerView.setVisibility(PlayerSettings2.getInstance().isVisualizerEnabled() ? View.VISIBLE : View.GONE);
        }
        if (twoLyricView != null) {
            twoLyricView.setVisibility(PlayerSettings2.getInstance().isLyricEnabled() ? View.VISIBLE : View.GONE);
        }
        // With lyrics turned off, an open full lyric layout is closed too.
        if (!PlayerSettings2.getInstance().isLyricEnabled()) {
            hideLyricLayout();
        }
    }

    //广播监听
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.UPDATE_MUSIC_INFO".equals(action)) {
                updateMusicInfo();
            } else if ("kx.music.equalizer.player.UPDATE_PLAY_STATE".equals(action)) {
                // A play state change re-attaches or detaches the spectrum and restarts lyric
                // polling, which stops on its own when playback is paused.
                updateVisualizer();
                startLyricUpdate();
            } else if ("kx.music.equalizer.player.UPDATE_COVER".equals(action)) {
                updateCover();
            } else if (LyricBinder.getLoadingAction(context).equals(action)) {
                if (lyricView != null) {
                    // A new lyric load clears both views so old lines do not show while loading.
                    lyricView.reset();
                }
                if (twoLyricView != null) {
                    twoLyricView.reset();
                }
            } else if (LyricBinder.getUpdateAction(context).equals(action)) {
                updateLyrics();
            } else if ("kx.music.equalizer.player.VOLUME_CHANGED".equals(action)) {
                if (volumeView != null) {
                    // -1 marks a missing volume extra, and such broadcasts are ignored.
                    int progress = intent.getIntExtra("volume_progress", -1);
                    boolean fromUser = intent.getBooleanExtra("volume_from_user", false);
                    if (progress > -1) {
                        volumeView.setVolumeProgress(progress, fromUser);
                    }
                }
            } else if (EffectConstants.getEnableAction(context).equals(action)) {
                // Repaints the controls for a switch change made elsewhere; the setting itself is
                // not written here.
                boolean enable = intent.getBooleanExtra("enable", false);
                setEffectEnabled(enable);
            } else if (EffectConstants.getVolumeBoostAction(context).equals(action)) {
                boolean enable = intent.getBooleanExtra("enable", false);
                if (!enable) {
                    if (audioManager != null) {   //默认关闭状态恢复音量
                        // When the boost turns off, the volume view is set from the system level
                        // as a whole percent: volume 7 of 15 gives 700 / 15 = 46.
                        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        index = index * 100 / max;
                        volumeView.setVolumeProgress(index, true);
                    }
                }
            } else if (EffectConstants.getReverbResetAction(context).equals(action)) {
                // A reverb reset clears the selection in memory and on screen without writing
                // EffectPrefs.
                reverbIndex = 0;
                updateReverbViews(reverbIndex);
            }
        }
    };

    //Cover
    private void updateCover() {
        // Stops early when the fragment is not attached to an activity.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Song2 song = PlaybackController.getCurrentSong();
        if (song != null) {
            String uri = CoverArt.getSongCover(activity, song.getId(), song.getAlbumId());
            // Glide is bound to the application, so the load is not tied to this fragment's
            // lifecycle; the image is decoded at 200 dp square, center-cropped.
            Glide.with(MyApplication.getInstance()).asBitmap()
                    .override(ViewUtils.dpToPx(getActivity(), 200f))
                    .load(uri)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            try {
                                // The cover is shown with a reflection added; exceptions, such as
                                // getResources after the fragment is detached, are caught and
                                // printed.
                                coverView.setImageBitmap(BitmapReflectionUtil.createDefaultReflection(resource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable coverDrawable) {
                            super.onLoadFailed(coverDrawable);
                            try {
                                // A failed load falls back to the default cover image, with the
                                // same reflection.
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_cover);
                                coverView.setImageBitmap(BitmapReflectionUtil.createDefaultReflection(bitmap));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // With no current song the default cover shows at once.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_cover);
            coverView.setImageBitmap(BitmapReflectionUtil.createDefaultReflection(bitmap));
        }
    }

    //歌词
    private void updateLyrics() {
        if (lyricView != null && twoLyricView != null) {
            // Both views get the lyrics held by LyricBinder, then polling restarts so they jump to
            // the current position.
            twoLyricView.setLyricList(LyricBinder.getLyrics());
            lyricView.setLyricList(LyricBinder.getLyrics());
            startLyricUpdate();
        }
    }

    //歌曲信息
    private void updateMusicInfo() {
        Song2 song = PlaybackController.getCurrentSong();
        if (song != null) {
            // The cover reloads only when the song id differs from the last loaded one; a null
            // song leaves the cover as is, while the MV button is still refreshed.
            if (song.getId() != lastCoverId) {
                lastCoverId = song.getId();
                updateCover();
            }
        }
        updateMvButton();
    }

    //是否显示MV按钮
    private void updateMvButton() {
        Song2 playingTrack = PlaybackController.getCurrentSong();
        // The button shows only for a current song of type 7, the same MV test used by
        // openMvPlayer.
        if (playingTrack != null && playingTrack.getType() == 7) {
            mvButton.setVisibility(View.VISIBLE);
        } else {
            mvButton.setVisibility(View.GONE);
        }
    }

    private void updateReverbViews(int index) {
        // Indexes 1 to 6 highlight one tile with the accent color; 0 or any other value leaves all
        // six transparent.
        int colorAccent = getResources().getColor(R.color.colorAccent);
        int colorTransparent = getResources().getColor(R.color.transparent);
        smallRoomView.setBackgroundColor(index == 1 ? colorAccent : colorTransparent);
        mediumRoomView.setBackgroundColor(index == 2 ? colorAccent : colorTransparent);
        largeRoomView.setBackgroundColor(index == 3 ? colorAccent : colorTransparent);
        mediumHallView.setBackgroundColor(index == 4 ? colorAccent : colorTransparent);
        largeHallView.setBackgroundColor(index == 5 ? colorAccent : colorTransparent);
        plateView.setBackgroundColor(index == 6 ? colorAccent : colorTransparent);
    }

    private void setEffectEnabled(boolean enable) {
        effectSwitch.setImageResource(enable ? R.drawable.eq_on : R.drawable.eq_off);
        // While disabled the tiles draw as unselected, but reverbIndex keeps the choice so
        // enabling shows it again.
        updateReverbViews(enable ? reverbIndex : 0);
        bassSeekbar.setEnabled(enable);
        virtualSeekbar.setEnabled(enable);
        eq1Seekbar.setEnabled(enable);
        eq2Seekbar.setEnabled(enable);
        eq3Seekbar.setEnabled(enable);
        eq4Seekbar.setEnabled(enable);
        eq5Seekbar.setEnabled(enable);
        // The preset label's selected state follows the switch.
        presetName.setSelected(enable);
    }

    /**
     * @param keyCode 响应音量加减键
     */
    public boolean onVolumeKey(int keyCode) {
        // Returns true when the key was handled, so the caller can consume it; false when the
        // volume view is missing or the key is not volume up or down.
        if (volumeView != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeView.adjustVolume(true);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                volumeView.adjustVolume(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Re-reads song info, lyrics and spectrum state; reverb, slider and preset state are not
     * reloaded here.
     */
    public void refresh() {
        updateMusicInfo();
        updateLyrics();
        updateVisualizer();
    }

}
