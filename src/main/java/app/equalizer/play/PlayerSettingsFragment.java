/*
 * Shows the player's preference screen and keeps its checkboxes in step with two settings
 * singletons. On create it inflates R.xml.preferences, looks up each preference by key, copies the
 * stored values into the boxes, attaches this fragment as change and click listener, and registers
 * a receiver for lyric-switch broadcasts. Checkbox changes are written through PlayerSettings2 or,
 * for the desktop lyric, PlayerSettings, and each handler sets the box itself because the change
 * listener returns false. Clicks on the plain preferences open sharing, update checking, privacy,
 * feedback or the track filter dialog, and onDestroy unregisters the receiver.
 */
package app.equalizer.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.fenvaro.musicbase.activity.SuspensionPermissionActivity;

import kx.music.equalizer.player.R;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;

import app.player.PlayerSettings;
import app.player.PlayerSettings2;
import settings.AppSettings;
import app.update.UpdateChecker;
import util.ViewUtils;
import app.util.PermissionChecker;

public class PlayerSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Every preference field is null until onCreate looks it up; syncPreferences, bindListeners
     * and both listener callbacks dereference them, so they rely on onCreate having run with each
     * key present in the XML.
     */
    private CheckBoxPreference desktopLyricPref;
    private CheckBoxPreference shakePref;
    private CheckBoxPreference swipeBackPref;
    private CheckBoxPreference vibrationPref;
    private CheckBoxPreference visualizerPref;
    private CheckBoxPreference lyricPref;
    private CheckBoxPreference fadePref;
    private CheckBoxPreference lockscreenPref;
    private CheckBoxPreference lockscreenAlbumPref;
    private Preference trackFilterPref;
    private Preference sharePref;
    private Preference checkUpdatePref;
    private Preference feedbackPref;
    private Preference privacyPolicyPref;

    /**
     * Refreshes only the desktop lyric box and takes the value from PlayerSettings instead of the
     * intent, so a sender needs to put no extras on the broadcast.
     */
    private BroadcastReceiver lyricReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("kx.music.equalizer.player.UPDATE_LYRIC_SWITCH".equals(intent.getAction()) && desktopLyricPref != null) {
                desktopLyricPref.setChecked(PlayerSettings.getInstance().showLyric);
            }
        }
    };

    /**
     * Called once from onCreate after every field has been looked up; the desktop lyric flag comes
     * from PlayerSettings and the other eight from PlayerSettings2.
     */
    private void syncPreferences() {
        desktopLyricPref.setChecked(PlayerSettings.getInstance().showLyric);
        shakePref.setChecked(PlayerSettings2.getInstance().isShakeEnabled());
        swipeBackPref.setChecked(PlayerSettings2.getInstance().isSwipeBackEnabled());
        vibrationPref.setChecked(PlayerSettings2.getInstance().isVibrationEnabled());
        visualizerPref.setChecked(PlayerSettings2.getInstance().isVisualizerEnabled());
        lyricPref.setChecked(PlayerSettings2.getInstance().isLyricEnabled());
        fadePref.setChecked(PlayerSettings2.getInstance().isFadeEnabled());
        lockscreenPref.setChecked(PlayerSettings2.getInstance().isLockscreenEnabled());
        lockscreenAlbumPref.setChecked(PlayerSettings2.getInstance().isLockscreenAlbum());
    }

    /**
     * Routes the nine checkboxes to onPreferenceChange and the five plain preferences to
     * onPreferenceClick. Both callbacks tell preferences apart by key, not by field, so a new
     * preference also needs a matching key branch there.
     */
    private void bindListeners() {
        desktopLyricPref.setOnPreferenceChangeListener(this);
        shakePref.setOnPreferenceChangeListener(this);
        swipeBackPref.setOnPreferenceChangeListener(this);
        vibrationPref.setOnPreferenceChangeListener(this);
        visualizerPref.setOnPreferenceChangeListener(this);
        lyricPref.setOnPreferenceChangeListener(this);
        fadePref.setOnPreferenceChangeListener(this);
        lockscreenPref.setOnPreferenceChangeListener(this);
        lockscreenAlbumPref.setOnPreferenceChangeListener(this);

        trackFilterPref.setOnPreferenceClickListener(this);
        sharePref.setOnPreferenceClickListener(this);
        checkUpdatePref.setOnPreferenceClickListener(this);
        feedbackPref.setOnPreferenceClickListener(this);
        privacyPolicyPref.setOnPreferenceClickListener(this);
    }

    private void registerLyricReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_LYRIC_SWITCH");
        // The receiver hears only the program's own broadcasts; from Android 14 on it must say it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(lyricReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(lyricReceiver, intentFilter);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflating must come first: findPreference returns null for any key the XML does not
        // define, and each cast throws if its key names something other than a CheckBoxPreference.
        addPreferencesFromResource(R.xml.preferences);

        desktopLyricPref = (CheckBoxPreference) findPreference("desktop_lyric");
        shakePref = (CheckBoxPreference) findPreference("enable_shake");
        swipeBackPref = (CheckBoxPreference) findPreference("enable_swipe_back");
        vibrationPref = (CheckBoxPreference) findPreference("enable_vibration");
        visualizerPref = (CheckBoxPreference) findPreference("enable_visualizer");
        lyricPref = (CheckBoxPreference) findPreference("enable_lyric");
        fadePref = (CheckBoxPreference) findPreference("enable_fade");
        lockscreenPref = (CheckBoxPreference) findPreference("enable_lockscreen");
        lockscreenAlbumPref = (CheckBoxPreference) findPreference("lockscreen_album");

        trackFilterPref = findPreference("track_filter");
        sharePref = findPreference("share");
        checkUpdatePref = findPreference("check_update");
        feedbackPref = findPreference("feed_back");
        privacyPolicyPref = findPreference("privacy_policy");

        // All three steps need the fields found above, and registering last means a lyric
        // broadcast can already rely on desktopLyricPref being set.
        syncPreferences();
        bindListeners();
        registerLyricReceiver();
    }

    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, for example when onCreate
        // stopped before registerLyricReceiver; the catch prints that instead of letting it escape
        // the teardown.
        try {
            getActivity().unregisterReceiver(lyricReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each checkbox branch casts the new value to Boolean, shows it on the box and stores it
     * through PlayerSettings2 with the activity as context. Returning false tells the framework
     * not to apply the change itself, so the explicit setChecked calls are what move each box, and
     * a key with no branch is left unchanged.
     */
    public boolean onPreferenceChange(Preference preference, Object object) {
        String key = preference.getKey();
        if ("enable_shake".equals(key)) {
            boolean checked = (Boolean) object;
            shakePref.setChecked(checked);
            PlayerSettings2.getInstance().setShakeEnabled(getActivity(), checked);
        } else if ("enable_swipe_back".equals(key)) {
            boolean checked = (Boolean) object;
            swipeBackPref.setChecked(checked);
            PlayerSettings2.getInstance().setSwipeBackEnabled(getActivity(), checked);
        } else if ("enable_vibration".equals(key)) {
            boolean checked = (Boolean) object;
            vibrationPref.setChecked(checked);
            PlayerSettings2.getInstance().setVibrationEnabled(getActivity(), checked);
        } else if ("enable_visualizer".equals(key)) {
            boolean checked = (Boolean) object;
            visualizerPref.setChecked(checked);
            PlayerSettings2.getInstance().setVisualizerEnabled(getActivity(), checked);
        } else if ("enable_lyric".equals(key)) {
            boolean checked = (Boolean) object;
            lyricPref.setChecked(checked);
            PlayerSettings2.getInstance().setLyricEnabled(getActivity(), checked);
        } else if ("enable_fade".equals(key)) {
            boolean checked = (Boolean) object;
            fadePref.setChecked(checked);
            PlayerSettings2.getInstance().setFadeEnabled(getActivity(), checked);
        } else if ("enable_lockscreen".equals(key)) {
            boolean checked = (Boolean) object;
            lockscreenPref.setChecked(checked);
            PlayerSettings2.getInstance().setLockscreenEnabled(getActivity(), checked);
        } else if ("lockscreen_album".equals(key)) {
            boolean checked = (Boolean) object;
            lockscreenAlbumPref.setChecked(checked);
            PlayerSettings2.getInstance().setLockscreenAlbum(getActivity(), checked);
        } else if ("desktop_lyric".equals(key)) {
            // Turning the desktop lyric on needs overlay permission. With it, lyrics are shown
            // unlocked, an UPDATE_LYRIC_STATE broadcast announces the change and the box is
            // checked. Without it the permission screen opens and the box stays unchecked, since
            // nothing here calls setChecked and the method returns false; lyricReceiver can check
            // it later when an UPDATE_LYRIC_SWITCH broadcast arrives.
            if ((Boolean) object) {
                if (PermissionChecker.getInstance().canDrawOverlays(getActivity())) {
                    PlayerSettings.getInstance().setShowLyric(getActivity(), true);
                    PlayerSettings.getInstance().setLockLyric(getActivity(), false);
                    // This action differs from the one lyricReceiver filters for, so the broadcast
                    // does not come back into this fragment's own receiver.
                    getActivity().sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_STATE"));
                    desktopLyricPref.setChecked(true);
                } else {
                    Intent intent = new Intent(getActivity(), SuspensionPermissionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("permissionType", 101);
                    startActivity(intent);
                }
            } else {
                // Turning it off needs no permission check: showing and locking are both cleared
                // before the same state broadcast goes out.
                PlayerSettings.getInstance().setShowLyric(getActivity(), false);
                PlayerSettings.getInstance().setLockLyric(getActivity(), false);
                getActivity().sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_STATE"));
                desktopLyricPref.setChecked(false);
            }
        }
        return false;
    }

    /**
     * Dispatches on the key; returning false reports the click as not consumed, so the framework
     * goes on with any default handling for that preference.
     */
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("share".equals(key)) {
            // A plain-text send whose subject and body come from string resources; the chooser is
            // titled with the activity's current title.
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.share_app));
            shareIntent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.sharetext_for_music8));
            startActivity(Intent.createChooser(shareIntent, getActivity().getTitle()));
        } else if ("check_update".equals(key)) {
            UpdateChecker.checkUpdate(getActivity());
        } else if ("privacy_policy".equals(key)) {
            PrivacyActivity.start(getActivity(), getString(R.string.privacyUrl));
        } else if ("feed_back".equals(key)) {
            FeedbackActivity.start(getActivity(), androidx.appcompat.app.f_2.m());
        } else if ("track_filter".equals(key)) {
            AppSettings.showTrackFilterDialog(getActivity());
        }
        return false;
    }

    /**
     * Styles the list that PreferenceFragment builds, giving it a transparent_black divider 0.3 dp
     * high converted through ViewUtils.dpToPx; the null check skips styling when the view has no
     * android.R.id.list.
     */
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ListView listView = view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.transparent_black)));
            listView.setDividerHeight(ViewUtils.dpToPx(getActivity(), 0.3f));
        }
    }
}
