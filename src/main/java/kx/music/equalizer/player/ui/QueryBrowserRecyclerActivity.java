/*
 * Shows song search results for a text query passed in the launching intent under the "query"
 * extra. onCreate sets the music volume stream and status bar colour, inflates the layout, binds
 * to the service through AlbumArtUtils, finds the views and registers a bulk-delete receiver, then
 * setupTrackList builds the list. A background SongLoadTask runs the query; its result replaces
 * the shared searchResults list, updates the adapter and toggles the "no music" layout. onDestroy
 * releases the gift view, unregisters the receiver and unbinds the service.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.adapter.SearchAdapter;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.util.ActivityNavigator;
import kx.music.equalizer.player.util.ActivityObserver;
import kx.music.equalizer.player.util.MusicLibrary;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.model.SearchResult;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import net.fenvaro.android.xmlparser.PromotionUtils;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class QueryBrowserRecyclerActivity extends Activity implements ServiceConnection, View.OnClickListener, AdapterCallback {
    private RecyclerView trackRecycler;
    /**
     * The adapter is built over this list; each load clears and refills it before passing it to
     * replaceData.
     */
    ArrayList<SearchResult> searchResults = new ArrayList<>();
    private SearchAdapter searchAdapter;
    private GiftSwitchView giftSwitchView;
    private RelativeLayout noMusicLayout;
    private ImageView menuButton;
    /**
     * Returned to the adapter by getAnimationMode; nothing shown assigns it, so it stays at its
     * default of 0.
     */
    int listMode;

    private String queryText;
    private AlbumArtUtils.ServiceBinding serviceBinding;

    private WeakActivityHandler handler;

    /**
     * Runs on the main looper and holds the activity only through a weak reference, so a queued
     * message does not keep a finished activity from being collected.
     */
    public class WeakActivityHandler extends Handler {
        private WeakReference activityRef;

        public WeakActivityHandler(QueryBrowserRecyclerActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QueryBrowserRecyclerActivity mainActivityNew = (QueryBrowserRecyclerActivity) activityRef.get();
        }
    }

    /**
     * The default back handling runs first, then ActivityNavigator is told about the back move.
     */
    public void onBackPressed() {
        super.onBackPressed();
        ActivityNavigator.navigateBack(this);
    }

    protected void applyStatusBarColor() {
        int color = getResources().getColor(R.color.pagertop);
        ActivityObserver.setStatusBarColor(this, color);
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        applyStatusBarColor();
        // Called before setContentView; the saved state bundle is accepted but not used.
        initHandler(savedInstanceState);
        setContentView(R.layout.query_recycler_activity);
        serviceBinding = AlbumArtUtils.bindToService(this, this);
        // Must run before setupTrackList, which uses trackRecycler and giftSwitchView, and before
        // any load result reaches updateEmptyView.
        bindViews();
        registerBulkDeleteReceiver();
        setupTrackList();
    }

    private void setupTrackList() {
        // Any Throwable from the promotion view is caught and logged, so the list below is still
        // set up if it fails.
        try {
            Logger.log("", "##显示广告");
            giftSwitchView.setVisibility(View.VISIBLE);
            PromotionUtils.setupGiftSwitch(this, giftSwitchView);
        } catch (Throwable e) {
            Logger.log("", "异常##" + e.getMessage());
        }

        trackRecycler.setLayoutManager(new RecyclerViewBugLayoutManager(this));

        searchAdapter = new SearchAdapter(this, R.layout.item_recycler_search, searchResults, this);
        trackRecycler.setAdapter(searchAdapter);
        // A load starts only when the "query" extra is present; otherwise the list stays empty and
        // the empty layout stays hidden as bindViews left it.
        if (getIntent() != null) {
            queryText = getIntent().getStringExtra("query");
            if (queryText != null) {
                Logger.log("", "##开始请求数据");
                new SongLoadTask().execute();
            }
        }
        // Needs searchAdapter, so it must follow the adapter creation above; it returns early if
        // the adapter is null.
        setItemClickListener();
        configureAdapter();
    }

    private void configureAdapter() {
        searchAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        // With false, the scale-in animation plays each time an item appears, not only the first
        // time.
        searchAdapter.isFirstOnly(false);
        trackRecycler.addOnScrollListener(new QueryRecyclerListener(this));
    }

    private void initHandler(Bundle savedInstanceState) {
        handler = new WeakActivityHandler(this);
    }

    private void bindViews() {
        trackRecycler = findViewById(R.id.track_recyclerview);
        giftSwitchView = findViewById(R.id.iv_gift_cover);
        noMusicLayout = findViewById(R.id.rl_no_music);
        menuButton = findViewById(R.id.menu_btn);
        // The empty layout starts hidden and is only shown once a load returns zero results.
        noMusicLayout.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);
    }

    private void registerBulkDeleteReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("action_bulk_delete_notify");
        // From Android 14 on, an app targeting 34 must say that a receiver of its own broadcasts is
        // not exported, or registering throws.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(bulkDeleteReceiver, f, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bulkDeleteReceiver, f);
        }
    }

    /**
     * doInBackground runs the query off the main thread; onPostExecute applies the result on the
     * main thread.
     */
    final class SongLoadTask extends AsyncTask<Void, Void, ArrayList<SearchResult>> {

        @Override
        protected ArrayList<SearchResult> doInBackground(Void... voids) {
            ArrayList<SearchResult> songData = null;
            try {
                songData = MusicLibrary.querySongs(QueryBrowserRecyclerActivity.this, queryText);
            } catch (Exception e) {
                Logger.log("getSongDataError", "--异常##" + e.getMessage());
            }
            return songData;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchResult> results) {
            super.onPostExecute(results);

            // A null or cancelled result keeps the previous list and empty layout unchanged.
            if (results == null || isCancelled())
                return;
            // The empty layout is updated before the list so both reflect the same result.
            updateEmptyView(results);
            Logger.log("", "##go to this" + results.size());
            searchResults.clear();
            searchResults.addAll(results);
            if (searchAdapter != null) {
                searchAdapter.replaceData(searchResults);
            }
        }
    }


    /**
     * For example, a result of size 0 shows noMusicLayout, while a result of 3 hides it; the
     * visibility checks skip setting a state that is already in place.
     */
    private void updateEmptyView(ArrayList<SearchResult> data) {
        if (null == data)
            return;
        if (data.size() == 0) {
            if (noMusicLayout != null && noMusicLayout.getVisibility() == View.GONE) {
                noMusicLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (noMusicLayout != null && noMusicLayout.getVisibility() == View.VISIBLE) {
                noMusicLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created with the activity so it exists before registerBulkDeleteReceiver registers it in
     * onCreate.
     */
    private BroadcastReceiver bulkDeleteReceiver = new QueryBulkDeleteReceiver(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (giftSwitchView != null) {
            giftSwitchView.release();
        }

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the call is guarded and the rest of the teardown still runs.
        try {
            unregisterReceiver(bulkDeleteReceiver);
        } catch (Throwable e) {
            Logger.log("", "Error##" + e.getMessage());
        }
        // Pairs with bindToService in onCreate, using the binding object it returned.
        AlbumArtUtils.unbindFromService(serviceBinding);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setItemClickListener() {
        if (searchAdapter == null)
            return;
        searchAdapter.setOnItemClickListener(new QueryItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Only the menu button is handled; it leaves the screen through ActivityNavigator rather
        // than finishing directly.
        switch (v.getId()) {
            case R.id.menu_btn:
                ActivityNavigator.navigateBack(this);
                break;
        }
    }

    /**
     * Supplies the adapter's AdapterCallback with the current listMode.
     */
    @Override
    public int getAnimationMode() {
        return listMode;
    }
}
