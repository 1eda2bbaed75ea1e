/*
 * Hosts a two-page screen, a video list and a folder list, under a pull-to-refresh layout, and
 * loads videos only when storage read and write permissions are held. Creation sets up the window
 * flags, toolbar, view model, ad container and pager, then shows the spinner and runs the
 * permission check. Every later refresh goes through that same check. When both permissions are
 * held the view model loads videos, and the spinner stops once its video LiveData emits a non-null
 * list. A denial leaves an indefinite snackbar whose action either asks again or opens the app's
 * system settings page, and the permission state is rechecked when that page returns.
 */
package com.fenvaro.video.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import shared.media.video.data.viewmodel.VideoViewModel;
import media.video.core.ui.adapter.VideoPagerAdapter;
import media.video.core.ui.fragment.FolderListFragment;
import media.video.core.ui.fragment.VideoListFragment;

import com.fenvaro.video.ui.widget.livedatabus.LiveDataBus;
import com.fenvaro.video.ui.widget.view.ScrollableViewPager;
import com.fenvaro.video.ui.widget.view.VerticalSwipeRefreshLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.lrc.SharedPrefsUtil;
import vendor.ui.theme.UiUtils;

public class VideoActivityTemp extends BaseVideoActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other code are ignored there.
     */
    private final int permissionRequestCode = 1;
    /**
     * Request code for the app-details settings screen; onActivityResult rechecks the real
     * permission state when a result with this code arrives.
     */
    private final int settingsRequestCode = 2;

    private VerticalSwipeRefreshLayout refreshLayout;
    private ScrollableViewPager viewPager;

    private VideoViewModel viewModel;

    /**
     * Latest permission snackbar, kept so that a later grant can dismiss it.
     */
    private Snackbar permissionSnackbar;

    @Override
    public void onRefresh() {
        // Pull-to-refresh does not reload directly; it goes through the permission check, so a
        // revoked permission leads to a new request instead of a load.
        requestStoragePermissions();
    }

    private void requestStoragePermissions() {
        // With both permissions held, loading starts at once; otherwise the answer arrives later
        // in onRequestPermissionsResult, which loads on success.
        if (hasStoragePermissions()) {
            viewModel.loadVideos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    /**
     * True only when both permissions are granted; if either is missing, both are requested again.
     */
    protected boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }


    private void initViewModel() {
        // The factory hands the Application to the view model, and ViewModelProviders scopes it to
        // this activity so it outlives configuration changes.
        viewModel = ViewModelProviders.of(this, new VideoViewModel.Factory(getApplication()))
                .get(VideoViewModel.class);
        // Only a non-null emission stops the spinner; a null value leaves it running.
        viewModel.getVideos().observe(this, videos -> {
            if (videos != null) {
                refreshLayout.setRefreshing(false);
            }
        });
        // Both preferences fall back to newest-modified first, for example "date_modified desc".
        String sort = (String) SharedPrefsUtil.get(this, "video_sort",
                MediaStore.Video.Media.DATE_MODIFIED + " desc");
        String folderSort = (String) SharedPrefsUtil.get(this, "folder_sort",
                MediaStore.Video.Media.DATE_MODIFIED + " desc");
        viewModel.setVideoSort(sort);
        viewModel.setSortOrders(folderSort, sort);
        // Bus events update only the video sort; the folder sort keeps the value read here. The
        // observer is bound to this activity's lifecycle.
        LiveDataBus.get().with("video_sort_changed", String.class).observe(this, newSort -> {
            if (newSort != null) {
                viewModel.setVideoSort(newSort);
            }
        });
    }

    @Override
    public void setScrollLocked(boolean scrollLocked) {
        // A locked scroll turns off both pager swiping and pull-to-refresh; unlocking turns both
        // back on.
        super.setScrollLocked(scrollLocked);
        viewPager.setCanScroll(!scrollLocked);
        refreshLayout.setEnabled(!scrollLocked);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK for this request code the list reloads with the spinner shown; any other
        // result code leaves the screen as is.
        if (requestCode == 0xFF01) {
            if (resultCode == Activity.RESULT_OK) {
                refreshLayout.setRefreshing(true);
                viewModel.loadVideos();
            }

        } else if (requestCode == settingsRequestCode) {
            // The settings screen's result code is not consulted; only the current permission
            // state decides.
            if (hasStoragePermissions()) {
                if (permissionSnackbar != null) {
                    permissionSnackbar.dismiss();
                }
                refreshLayout.setRefreshing(true);
                // onRefresh repeats the permission check, which now passes and loads the videos.
                onRefresh();
            } else {
                // Still denied: a snackbar that stays until dismissed offers to reopen the
                // settings screen, and each return repeats this check.
                permissionSnackbar = Snackbar.make(refreshLayout, R.string.no_permission,
                        Snackbar.LENGTH_INDEFINITE);
                permissionSnackbar.setAction(R.string.ok, view -> {
                    Intent enableStorageIntent =
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    enableStorageIntent.setData(uri);
                    startActivityForResult(enableStorageIntent, settingsRequestCode);
                });
                permissionSnackbar.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tmp);
        // The layout flags let content draw behind the system bars; the light navigation bar flag
        // is used only from Android O onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UiUtils.isLightNavigationBar()) {
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                window.getDecorView().setSystemUiVisibility(flags);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            // This flag is required for setNavigationBarColor below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // -77 marks an unset navigation bar color
            if (UiUtils.getNavigationBarColor() != -77) {
                window.setNavigationBarColor(UiUtils.getNavigationBarColor());
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        FrameLayout flAd = findViewById(R.id.fl_ad);
        // refreshLayout must be assigned before initViewModel, whose observer calls setRefreshing
        // on it.
        refreshLayout = findViewById(R.id.refresh_layout);
        viewPager = findViewById(R.id.view_pager);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Must run before requestStoragePermissions, which calls viewModel.loadVideos when
        // permissions are already held.
        initViewModel();

        UiUtils.initAd(flAd);
        // The page order follows the order of addFragment calls: videos first, then folders.
        VideoPagerAdapter adapter = new VideoPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(VideoListFragment.newInstance(), getString(R.string.video));
        adapter.addFragment(new FolderListFragment(), getString(R.string.folder));
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.video);
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText(R.string.folder);
        tabLayout.addTab(tab);
        viewPager.setAdapter(adapter);
        // The spinner is shown before the check and stops on the first non-null video list or on a
        // denial.
        refreshLayout.setRefreshing(true);
        requestStoragePermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before the superclass call, so the superclass sees the video menu
        // items.
        getMenuInflater().inflate(R.menu.menu_video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // an empty result (cancelled request) counts as denied
            boolean allGranted = grantResults.length > 0;
            // A single entry that is not granted makes the whole result count as denied.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                if (permissionSnackbar != null) {
                    permissionSnackbar.dismiss();
                }
                // The spinner is left running here; the videos observer stops it when data
                // arrives.
                viewModel.loadVideos();
            } else {
                // The spinner is stopped on denial, because no load will follow to stop it.
                refreshLayout.setRefreshing(false);
                permissionSnackbar = Snackbar.make(refreshLayout, R.string.no_permission,
                        Snackbar.LENGTH_INDEFINITE);
                // Re-asking is offered only when the system would still show the dialog for both
                // permissions. If either returns false, for instance after a permanent denial, the
                // action opens the app's settings page instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionSnackbar.setAction(R.string.ok, view -> onRefresh());
                } else {
                    permissionSnackbar.setAction(R.string.ok, view -> {
                        Intent enableStorageIntent =
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        enableStorageIntent.setData(uri);
                        // The settings request code routes the return through onActivityResult,
                        // which checks the permissions again.
                        startActivityForResult(enableStorageIntent, settingsRequestCode);
                    });
                }
                permissionSnackbar.show();
            }
        }
    }
}
