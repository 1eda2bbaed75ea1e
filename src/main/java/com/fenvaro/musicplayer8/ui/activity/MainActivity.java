/*
 * The main screen: a row of tabs, each replacing the content container with a list or player
 * fragment, and a search toolbar whose confirmed keyword opens a search fragment over the current
 * tab. Library preferences and effect settings are loaded and the music service is started before
 * any fragment is shown. Selecting a tab clears every screen opened over it through showFragment.
 * The back key, the volume keys and permission results go to the player fragment while it fills
 * the container, and tempo callbacks go straight to the shared player.
 */
package com.fenvaro.musicplayer8.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvaro.musicplayer8.service.MusicService;
import com.fenvaro.musicplayer8.ui.view.SearchToolbar;
import com.google.android.material.tabs.TabLayout;

import app.equalizer.play.AlbumListFragment;
import app.equalizer.play.ArtistFragment;
import app.equalizer.play.EqualizerPlayFragment;
import app.equalizer.play.FolderFragment;
import app.equalizer.play.PlaylistFragment;
import app.equalizer.play.QueueFragment;
import app.equalizer.play.SearchFragment;
import app.equalizer.play.TrackListFragment;
import app.media3.PlayerHolder;
import app.player.LibraryPrefs;
import app.player.PermissionHelper;
import app.ui.callback.TempoListener;
import kx.music.equalizer.player.R;
import util.EffectSettings;

/**
 * The other version's main screen, also the target of its playback notification: its library
 * lists, its play queue and its player screen under tabs, and a search box; a list opens its
 * tracks over it (showFragment). It starts the other version's service, which plays what the
 * lists pick. The tempo dialog's live speed and pitch go to the playing player.
 */
public class MainActivity extends AppCompatActivity implements TempoListener {

    /**
     * This order is the order the tabs are added and the positions showTab reads; showTab also
     * picks the fragment by string id, so each id must appear only once here.
     */
    private static final int[] TABS = {R.string.track, R.string.artist, R.string.album, R.string.folder,
            R.string.playlist, R.string.music_eq_queue, R.string.player8_player};

    private PermissionHelper recordPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player8_main);
        // the sort orders the lists read, and the effect switches the player screen reads
        LibraryPrefs.getInstance().load(this);
        EffectSettings.init(this);
        // startService leaves the service running after this activity is destroyed, until
        // something stops it.
        startService(new Intent(this, MusicService.class));
        TabLayout tabs = findViewById(R.id.tabs);
        for (int title : TABS) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again rebuilds it, which also closes any screen opened
                // over it.
                showTab(tab.getPosition());
            }
        });
        // After recreation, the fragment manager restores the fragment that was shown, so the
        // first tab is added only on first creation.
        if (savedInstanceState == null) {
            showTab(0);
        }
        // the search box: a confirmed search shows its results
        SearchToolbar searchBar = findViewById(R.id.toolbar);
        searchBar.setOnToolbarListener(new SearchToolbar.SearchToolbarListener() {
            @Override
            public void onBackClick() {
            }

            @Override
            public void onMenu1Click(View view) {
                searchBar.openSearch();
            }

            @Override
            public void onSearchChanged(boolean isConfirm, String keyword) {
                // Only a confirmed, non-blank keyword acts, and it is trimmed before it is passed
                // on.
                if (isConfirm && !keyword.trim().isEmpty()) {
                    searchBar.closeSearch();
                    showFragment(SearchFragment.newInstance(keyword.trim()));
                }
            }
        });
    }

    private void showTab(int position) {
        Fragment fragment;
        // The switch keys on the string id, not the position, so reordering TABS keeps each tab's
        // fragment; the track tab takes the default branch.
        switch (TABS[position]) {
            case R.string.artist:
                fragment = ArtistFragment.newInstance();
                break;
            case R.string.album:
                fragment = AlbumListFragment.newInstance();
                break;
            case R.string.folder:
                fragment = FolderFragment.newInstance();
                break;
            case R.string.playlist:
                fragment = PlaylistFragment.newInstance();
                break;
            case R.string.music_eq_queue:
                fragment = QueueFragment.newInstance();
                break;
            case R.string.player8_player:
                fragment = new EqualizerPlayFragment();
                break;
            default:
                fragment = TrackListFragment.newInstance(getString(R.string.track));
        }
        FragmentManager manager = getSupportFragmentManager();
        // Popping every back-stack entry first removes the screens opened with showFragment, so
        // the tab's fragment is left alone in the container.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    /** Opens the screen over the current one; back returns to it. */
    public void showFragment(Fragment fragment) {
        // Unlike showTab, this transaction goes on the back stack, so back restores the previous
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    /** Asks for the record permission the visualizer needs, with the styled or the plain dialog. */
    public void requestRecordPermission(boolean styledDialog) {
        // Each request builds a new helper, and the field keeps it so onRequestPermissionsResult
        // can pass the result on.
        recordPermission = PermissionHelper.forRecordAudio(this);
        recordPermission.requestPermission(new PermissionHelper.PermissionCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(boolean fromRequest) {
                // The player may have been replaced while the request was open, so refresh is
                // called only if it still fills the container.
                if (current() instanceof EqualizerPlayFragment) {
                    ((EqualizerPlayFragment) current()).refresh();
                }
            }
        }, styledDialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (recordPermission != null) {
            // Every permission result of this activity goes to the last helper created, whatever
            // its request code.
            recordPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onBackPressed() {
        // When the player fragment returns true from hideLyricLayout, the back press ends there;
        // otherwise the usual back handling runs.
        if (current() instanceof EqualizerPlayFragment && ((EqualizerPlayFragment) current()).hideLyricLayout()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true from onVolumeKey keeps the key from the default handling in the same way.
        if (current() instanceof EqualizerPlayFragment && ((EqualizerPlayFragment) current()).onVolumeKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSpeedChanged(float speed) {
        // Each dialog change goes straight to the shared player; nothing is saved here.
        PlayerHolder.getInstance().setSpeed(speed);
    }

    @Override
    public void onPitchChanged(float pitch) {
        PlayerHolder.getInstance().setPitch(pitch);
    }
}
