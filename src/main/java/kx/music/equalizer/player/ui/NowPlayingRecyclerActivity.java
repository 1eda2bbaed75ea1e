/*
 * Shows the current play queue, loaded under the name "nowplaying", in a RecyclerView whose rows
 * can be dragged, swiped and opened in a popup menu. onCreate sets up the status bar and handler,
 * then the layout, service binding and broadcast receiver. initRecyclerView then builds the
 * adapter over tracks and starts LoadTracksTask for a full first load. RefreshTracksTask reloads
 * the queue, patches small differences row by row and otherwise replaces the whole list.
 * Insertions, removals and replacements in tracks are followed by rebuildTrackIds, and loads and
 * removals also write the application's musicList, so the three stay in step.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.adapter.TrackAdapter;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.util.MusicLibrary;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.view.EqualizerView;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

public class NowPlayingRecyclerActivity extends Activity
        implements ServiceConnection, TrackMenuHelper.TrackMenuCallback, AdapterCallback {
    TrackAdapter trackAdapter;

    private RecyclerView recyclerView;

    private AlbumArtUtils.ServiceBinding serviceHelper;

    /**
     * Never reassigned: loads, refreshes and removals all mutate this one instance, which is also
     * the one handed to the adapter.
     */
    private ArrayList<Music> tracks = new ArrayList<>();

    /**
     * Static, so all instances share it; each run of initRecyclerView reassigns it.
     */
    public static SharedPreferences sharedPreferences;

    public static EqualizerView equalizerView;

    /**
     * Holds AdapterView.INVALID_POSITION (-1) until showTrackPopup records the row whose menu was
     * opened.
     */
    int selectedPosition = AdapterView.INVALID_POSITION;

    int listMode;

    int dragStartPosition;

    /**
     * Ids in list order, rebuilt from tracks after each structural change.
     */
    long[] trackIds;

    WeakActivityHandler activityHandler;

    @Override
    public int getAnimationMode() {
        return listMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //音量键 默认音频流
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setUpStatusBar();
        // The handler exists before the layout and the listeners are set up.
        initActivityHandler(savedInstanceState);
        // Must come before findRecyclerView, since findViewById searches the content set here;
        // initRecyclerView then needs recyclerView to be found.
        setContentView(R.layout.track_reclyer_list_nowplaying);
        // 绑定播放服务
        serviceHelper = AlbumArtUtils.bindToService(this, this);
        findRecyclerView();
        registerPlaybackReceiver();
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered; the throwable is logged
        // so that unbinding the service below still runs.
        try {
            this.unregisterReceiver(playbackReceiver);
        } catch (Throwable e) {
            Logger.log("","Error##"+e.getMessage());
        }
        //解绑服务
        AlbumArtUtils.unbindFromService(serviceHelper);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //重建歌曲ID列表
    final void rebuildTrackIds() {
        trackIds = null;
        // Example: tracks with ids 7, 9 and 4 give {7, 9, 4}, while a null or empty list gives the
        // one-element array {0}, not an empty array.
        if (tracks == null || tracks.size() == 0) {
            trackIds = new long[]{0};
        } else {
            trackIds = new long[tracks.size()];
            Logger.log("", "##new Size=" + tracks.size());
            for (int i = 0; i < tracks.size(); i++) {
                trackIds[i] = tracks.get(i).getId();
            }
        }
    }

    private void initRecyclerView() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The layout manager is set before the adapter is attached.
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(NowPlayingRecyclerActivity.this));
        trackAdapter = new TrackAdapter(this, R.layout.item_recycler_nowplaying_list, tracks, true, false, this);
        recyclerView.setAdapter(trackAdapter);
        // onPostExecute arrives as a later main-thread message, so the listeners and drag setup
        // below are always in place before the first rows are filled.
        new LoadTracksTask().execute();
        setUpItemListeners();
        setUpItemDrag();
    }

    private void registerPlaybackReceiver() {
        final IntentFilter filter = new IntentFilter();
        //绑定广播
        filter.addAction("kx.music.equalizer.player.reset.cover");
        filter.addAction("kx.music.equalizer.player.update.cover");
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction("kx.music.equalizer.player.update_current_playlist");
        filter.addAction("kx.music.equalizer.player.playlist_addsongs");
        filter.addAction("kx.music.equalizer.player.playlist_removesongs");
        filter.addAction("kx.music.equalizer.player.LIST_WIDGET_RELOAD");
        filter.addAction("action_track_current_item_notify");
        filter.addAction("action_bulk_delete_notify");
        filter.addAction("SONGS_FILTER_BROADCAST");
        // From Android 14 on, an app targeting 34 must say that a receiver of its own broadcasts is
        // not exported, or registering throws.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(playbackReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playbackReceiver, filter);
        }
    }

    private void findRecyclerView() {
        // Null when the current layout has no view with this id.
        recyclerView = findViewById(R.id.track_recyclerview);
    }

    private void setUpItemListeners() {
        if (trackAdapter == null) {
            return;
        }
        //单击
        trackAdapter.setOnItemClickListener(new NowPlayingItemClickListener(this));
        trackAdapter.setOnItemLongClickListener(new NowPlayingItemLongClickListener(this));
        trackAdapter.setOnItemChildClickListener(new NowPlayingItemChildClickListener(this));
    }

    private BroadcastReceiver playbackReceiver = new NowPlayingReceiver(this);


    /**
     * 定位当前播放的条目并刷新
     */
    final void highlightCurrentTrack() {
        if (MusicService.instance == null) {
            return;
        }
        // -1 stands for no matching row.
        int position = -1;
        long playingId = MusicService.instance.getAudioId();
        int queuePosition = MusicService.instance.getQueuePosition();
        for (int w = 0; w < tracks.size(); w++) {
            Music track = tracks.get(w);
            // Both id and index must agree, so a song queued twice is matched only at the playing
            // slot; for example, id 42 at rows 1 and 5 with queue position 5 gives 5.
            if (track.getId() == playingId && w == queuePosition) {
                position = w;
                break;
            }
        }
        //更新
        if (trackAdapter != null && position != -1) {
            // Passes the row before the match, so a match at row 0 passes -1.
            int viewposition = position - 1;
            trackAdapter.refreshAfterPosition(viewposition);
        }
    }

    @Override
    public void notifyTrackChanged(int position) {
        if (trackAdapter != null) {
            trackAdapter.notifyItemChanged(position);
        }
    }

    /**
     * 移除指定位置的条目
     */
    @Override
    public void removeTrack(int position) {
        // Only positions below size reach a track.
        if (tracks == null || tracks.size() == 0 || position >= tracks.size()) {
            return;
        }
        if (trackAdapter != null) {
            Logger.log("", "##需要移除" + position);
            tracks.remove(position);
            // musicList is trimmed at the same index only when it has that many entries, so it
            // stays aligned with tracks.
            if (MyApplication.getInstance().musicList != null) {
                try {
                    if (MyApplication.getInstance().musicList.size() > position) { // position小于List大小才移除
                        MyApplication.getInstance().musicList.remove(position);
                    }
                } catch (Throwable e) {
                    Logger.log("", "Error##" + e.getMessage());
                }
            }
            rebuildTrackIds();
            // Example: removing row 2 of six tracks leaves five, so the range call below redraws
            // rows 2 to 4, three in all.
            trackAdapter.notifyItemRemoved(position);
            // The second argument is an item count: the rows from position to the end are redrawn.
            trackAdapter.notifyItemRangeChanged(position, tracks.size() - position);

        }
    }

    /**
     * Bound to the main looper, so its messages run on the UI thread whichever thread sends them;
     * the activity is held only through a weak reference.
     */
    public class WeakActivityHandler extends Handler {
        private WeakReference activityRef;

        public WeakActivityHandler(NowPlayingRecyclerActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Yields null once the referenced activity is gone.
            NowPlayingRecyclerActivity activity = (NowPlayingRecyclerActivity) this.activityRef.get();
        }
    }

    /**
     * Created in a field initialiser, before onCreate runs; the helper gets this activity.
     */
    Runnable refreshRunnable = new NowPlayingRefreshRunnable(this);

    Runnable updateRunnable = new NowPlayingUpdateRunnable(this);

    /**
     * Background reload of the queue that updates the list with the smallest set of row changes it
     * can use.
     */
    final class RefreshTracksTask extends AsyncTask<Boolean, Void, ArrayList<Music>> {
        @Override
        protected ArrayList<Music> doInBackground(Boolean... boolArr) {
            ArrayList<Music> songData = null;
            try {
                // Differs from LoadTracksTask's query only in the final true argument.
                songData = MusicLibrary.loadTracks(NowPlayingRecyclerActivity.this, "nowplaying", null, null, null, true);
                // musicList is created on first use, then cleared and refilled so it mirrors the
                // loaded queue; if loading fails, the exception is logged and null is returned.
                if (MyApplication.getInstance().musicList == null) {
                    MyApplication.getInstance().musicList = new ArrayList<>(songData.size());
                }
                MyApplication.getInstance().musicList.clear();
                MyApplication.getInstance().musicList.addAll(songData);
            } catch (Exception e) {
                Logger.log("getSongDataError", "--异常##" + e.getMessage());
            }
            return songData;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> list) {
            super.onPostExecute(list);
            // A cancelled task leaves the list alone.
            if (isCancelled()) {
                return;
            }
            if (list != null && trackAdapter != null) { // list 不是null
                LinkedHashMap<Long, Integer> mapChangeList = MusicLibrary.diffPositions(tracks, list);
                // A larger new list counts as an insertion, a smaller one as a removal.
                boolean isAdd = tracks.size() < list.size();
                Logger.log("", "##tracklist=" + tracks.size() + " song.size=" + list.size());
                // Five or fewer changes that make up the whole size difference (only insertions or
                // only removals) are applied row by row; more, or tracks both added and removed,
                // replace the whole list.
                if ((mapChangeList.size() <= 5) && (mapChangeList.size() == Math.abs(list.size() - tracks.size()))) { // 如果获取到的shOW List 和扫描拿到的List 小于等于5 那么就不进行全部刷新，进行单独添加和移除
                    // Example: 10 shown and 12 loaded with two changes means row-by-row insertion;
                    // 10 and 10 with no changes reaches the log-only branch; 10 and 10 with any
                    // change fails the size test and replaces the list.
                    if ((mapChangeList.size() > 0) && (isAdd)) {
                        Logger.log("", "##小于5条就局部刷新");
                        try {
                            for (Map.Entry<Long, Integer> entry : mapChangeList.entrySet()) { // 循环变量Map
                                // The differ gives the new indexes ascending, so each track lands
                                // in its place in a list already grown by the earlier ones.
                                tracks.add(entry.getValue(), list.get(entry.getValue()));
                                // Rebuilt after each insertion so trackIds matches tracks at every
                                // step of the loop.
                                rebuildTrackIds();
                                trackAdapter.notifyItemInserted(entry.getValue());
                                // Example: inserting at 3 into ten tracks gives eleven, and rows 3
                                // to 10, eight in all, are redrawn.
                                trackAdapter.notifyItemRangeChanged(entry.getValue(), tracks.size() - entry.getValue()); // 添加以后 列表大小加1
                            }
                        } catch (Throwable e) {
                            Logger.log("","Error##"+e.getMessage());
                        }

                    } else if ((mapChangeList.size() > 0) && (!isAdd)) {
                        Logger.log("", "移除歌曲");
                        try {
                            for (Map.Entry<Long, Integer> entry : mapChangeList.entrySet()) { // 循环变量Map
                                // intValue() forces remove(int) by index; a plain Integer would
                                // call remove(Object) and delete nothing. The differ gives the old
                                // indexes descending, so a removal never shifts the rows still to
                                // remove.
                                tracks.remove(entry.getValue().intValue());
                                rebuildTrackIds();
                                trackAdapter.notifyItemRemoved(entry.getValue().intValue());
                                // Example: removing index 4 from ten tracks leaves nine, and rows
                                // 4 to 8, five in all, are redrawn.
                                trackAdapter.notifyItemRangeChanged(entry.getValue().intValue(), tracks.size() - entry.getValue()); // 移除后 列表大小减1
                            }
                        } catch (Throwable e) {
                            Logger.log("","Error##"+e.getMessage());
                        }

                    } else {
                        Logger.log("", "##找不到新数据");
                    }

                } else { // 否则就全部替换即可
                    Logger.log("", "##大于5条就全部刷新吧");
                    // Cleared and refilled in place instead of reassigned, so the list given to
                    // the adapter remains the same object.
                    tracks.clear();
                    tracks.addAll(list);
                    if (trackAdapter != null) {
                        trackAdapter.replaceData(tracks);
                        rebuildTrackIds();
                    }
                }
            }
        }
    }

    //加载当前播放列表
    final class LoadTracksTask extends AsyncTask<Void, Void, ArrayList<Music>> {

        @Override
        protected ArrayList<Music> doInBackground(Void... voidArr) {
            ArrayList<Music> songData = null;
            try {
                songData = MusicLibrary.loadTracks(NowPlayingRecyclerActivity.this, "nowplaying", null, null, null, false);
                // An existing musicList is reused and cleared instead of replaced.
                if (MyApplication.getInstance().musicList != null) {
                    MyApplication.getInstance().musicList.clear();
                } else {
                    MyApplication.getInstance().musicList = new ArrayList<>();
                }
                MyApplication.getInstance().musicList.addAll(songData);
            } catch (Exception e) {
                Logger.log("getSongDataError", "--异常##" + e.getMessage());
            }
            return songData;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> list) {
            super.onPostExecute(list);
            if (isCancelled()) {
                return;
            }
            // A null result from a failed load leaves the current rows untouched.
            if (list != null) {
                tracks.clear();
                tracks.addAll(list);
                if (trackAdapter != null) {
                    Logger.log("", "##这里重新替换了，长度为：" + list.size() + " " + tracks.size());
                    trackAdapter.replaceData(tracks);
                    rebuildTrackIds();
                }
            }
        }
    }

    /**
     * Created at construction like the other runnables, and given this activity.
     */
    Runnable idleRunnable = new NowPlayingIdleRunnable(this);

    //拖动与动画效果
    private void setUpItemDrag() {
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(trackAdapter);
        // The touch helper drives drag and swipe through the adapter's callback and must be
        // attached to recyclerView before drag is enabled.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        // 这句代码,将recyclerView和itemTouchHelper关联起来
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // With false, a drag starts only from the drag_view handle in a row, not from a long
        // press.
        trackAdapter.enableDragItem(itemTouchHelper, R.id.drag_view, false); // 启用拖动
        trackAdapter.setOnItemDragListener(dragListener);
        trackAdapter.enableSwipeItem();
        trackAdapter.setOnItemSwipeListener(swipeListener);
        //条目加载动画
        trackAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        recyclerView.addOnScrollListener(new NowPlayingRecyclerListener(this));
    }

    OnItemDragListener dragListener = new NowPlayingDragListener(this);
    OnItemSwipeListener swipeListener = new NowPlayingSwipeListener(this);

    /**
     * 更新指定条目的歌曲信息
     */
    @Override
    public void updateTrackInfo(int position, String title, String album, String artist) {
        // Only positions below size reach a track.
        if (tracks == null || tracks.size() == 0 || position >= tracks.size()) {
            return;
        }
        // The Music object is edited in place, and only its row is redrawn.
        Music music = tracks.get(position);
        music.setTitle(title);
        music.setAlbum(album);
        music.setArtist(artist);
        tracks.set(position, music);
        if (trackAdapter != null) {
            trackAdapter.notifyItemChanged(position);
        }
    }

    /**
     * From API 21 the layout extends under a black status bar; on API 19 and 20 the window is
     * flagged translucent; older versions get no change, and failures are logged.
     */
    protected void setUpStatusBar() { // 透明
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
                    localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
                }
            }
        } catch (Exception e) {
            Logger.log("测试", "--异常#TrackBrowserActivity#setStatusBar#" + e.getMessage());
        }
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    private void initActivityHandler(Bundle bundle) {
        // Bound to the main looper whatever thread creates it; the saved bundle is not read.
        activityHandler = new WeakActivityHandler(this);
    }

    /**
     * Built during construction, before onCreate, like the other listener fields.
     */
    private final View.OnClickListener clickListener = new NowPlayingClickListener(this);

    /**
     * 弹出菜单
     */
    final void showTrackPopup(Activity activity, View view, int position) {
        // Records the row before opening the menu; the helper gets the tracks list and this
        // activity as its callback.
        selectedPosition = position;
        TrackMenuHelper.showMenu(activity, view, tracks, position, "nowplaying", this);
    }
}
