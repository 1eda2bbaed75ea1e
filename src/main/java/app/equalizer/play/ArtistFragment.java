/*
 * Shows the library's artists as a list with a count header, a sort button and a letter index that
 * appears only while the list moves. initView finds the views, then initAdapter creates an empty
 * list and adapter and starts LoadArtistsTask, setupListeners wires clicks, scrolling and the
 * index, and registerReceivers subscribes to library-change broadcasts. Every load, the first one
 * or one started by a broadcast, refills the same artists list on the main thread and switches
 * between the content and empty layouts. The ArtistHandler schedules the delayed hiding of the
 * letter index, and onDestroy unregisters the receiver and clears that handler.
 */
package app.equalizer.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.letterindex.LetterIndexView;
import com.fenvaro.musicplayer8.ui.activity.MainActivity;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.broadcast.BroadcastActions;
import app.adapter.ArtistAdapter;
import app.base.BaseFragment;
import app.dialog.SortDialog;
import app.index.LetterIndexHelper;
import app.menus.SongMenus;
import model.Album2;
import model.Song2;
import app.player.AdShowHelper;
import app.player.AppBarScrollHelper;
import app.player.LibraryPrefs;
import app.store.LibraryStore;
import kx.music.equalizer.player.R;

/**
 * 艺人Fragment
 */
public class ArtistFragment extends BaseFragment {
    
    // UI组件
    private ViewGroup contentLayout;
    private AppBarLayout appBarLayout;
    private TextView countText;
    private ImageView sortButton;
    private RecyclerView recyclerView;
    private LetterIndexView letterIndexView;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    
    // 数据和适配器
    private List<Album2> artists;
    /**
     * Row callbacks below look up artists by the position this adapter reports, so they rely on
     * the artists list being in the same order as the rows on screen.
     */
    private ArtistAdapter adapter;
    
    // Handler和Runnable
    private ArtistHandler handler;
    /**
     * Hides the letter index; showLetterIndexTemporarily cancels and reposts it on every trigger,
     * so it runs only after a full second with no new trigger.
     */
    private Runnable hideLetterRunnable = new Runnable() {
        @Override
        public void run() {
            if (letterIndexView != null) {
                letterIndexView.setVisibility(View.GONE);
            }
        }
    };
    
    // 广播接收器
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.DELETE_MUSIC".equals(action)) {
                // 删除音乐，重新加载数据
                new LoadArtistsTask(ArtistFragment.this).execute();
            } else if (BroadcastActions.getAction(context).equals(action)) {
                // 刷新广播，重新加载数据
                new LoadArtistsTask(ArtistFragment.this).execute();
            } else if ("kx.music.equalizer.player.UPDATE_ARTIST_SORT".equals(action)) {
                // 艺人排序更新，重新加载数据
                new LoadArtistsTask(ArtistFragment.this).execute();
            } else if ("kx.music.equalizer.player.CHANGE_MUSIC_INFO".equals(action)){
                new LoadArtistsTask(ArtistFragment.this).execute();
            }
        }
    };

    /**
     * The argument bundle is empty because the fragment needs no parameters; it keeps the
     * no-argument constructor that the framework uses to recreate fragments.
     */
    public static ArtistFragment newInstance() {
        ArtistFragment fragment = new ArtistFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void initView(View rootView) {
        // Created before the listeners are set, so scroll and index callbacks can post the hide
        // runnable from the first event.
        handler = new ArtistHandler(this);
        
        // 初始化UI组件
        contentLayout = rootView.findViewById(R.id.dataLayout);
        appBarLayout = rootView.findViewById(R.id.app_bar);
        countText = rootView.findViewById(R.id.tv_num);
        sortButton = rootView.findViewById(R.id.iv_sort);
        recyclerView = rootView.findViewById(R.id.rv_playlist);
        letterIndexView = rootView.findViewById(R.id.letter_index_view);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        emptyImage = rootView.findViewById(R.id.iv_empty);
        emptyText = rootView.findViewById(R.id.tv_empty);
        
        // 初始化数据
        initAdapter();
        
        // 设置监听器
        setupListeners();
        
        // 注册广播接收器
        registerReceivers();
    }

    /**
     * Must run before setupListeners, which attaches its listener to the adapter built here. The
     * task delivers its result later on the main thread, so when the count label is set just after
     * execute the list is still empty and the label shows the artist string followed by (0) until
     * onPostExecute rewrites it.
     */
    private void initAdapter() {
        // 设置空数据提示
        emptyImage.setImageResource(R.drawable.no_singer);
        emptyText.setText(R.string.music_eq_tab_artist_no_artist);
        
        // 初始化数据列表
        artists = new ArrayList<>();
        
        // 初始化适配器
        adapter = new ArtistAdapter(getActivity(), artists);
        recyclerView.setAdapter(adapter);
        
        // 异步加载数据
        new LoadArtistsTask(this).execute();
        
        // 更新显示数量
        countText.setText(getActivity().getResources().getString(R.string.artist) + "(" + artists.size() + ")");
    }

    /**
     * Every callback here reads the artists field at call time, so each one sees the latest list
     * that LoadArtistsTask filled in.
     */
    private void setupListeners() {
        // 排序按钮
        setClickListeners(sortButton);
        
        // 艺人项监听器
        adapter.setOnArtistActionListener(new ArtistAdapter.OnArtistActionListener() {
            // Looks up the artist's songs by id at the moment the menu opens, so the menu reflects
            // the store then rather than anything cached in the list.
            @Override
            public void onArtistMoreClick(int position, View v) {
                // 显示艺人相关的歌曲菜单
                List<Song2> songs = LibraryStore
                        .getArtistSongs(getActivity(), artists.get(position).getId());
                SongMenus.showSongsMenu(getActivity(), v, songs);
            }

            // Navigation waits for the AdShowHelper callback: nothing opens until onComplete runs,
            // and then only if the host activity is MainActivity; any other host makes the click
            // do nothing.
            @Override
            public void onArtistClick(int position) {
                // 先经AdShowHelper处理，再处理艺人点击
                AdShowHelper.showAd(getActivity(), new AdShowHelper.AdCallback() {
                    @Override
                    public void onComplete() {
                        // 跳转到艺人歌曲列表
                        if (getActivity() instanceof MainActivity){
                            ((MainActivity) getActivity()).showFragment(TrackListFragment.newInstance(artists.get(position).getName(),
                                    artists.get(position).getId(), 2));
                        }
                    }
                });
            }
        });
        
        // AppBar随RecyclerView滚动
        AppBarScrollHelper.bindRecyclerView(recyclerView, appBarLayout);
        
        // RecyclerView滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Any non-idle state, dragging or settling, shows the index and restarts its timer;
            // reaching idle posts nothing, so the index hides one second after the last non-idle
            // change.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    showLetterIndexTemporarily();
                }
            }

            // Keeps the highlighted letter in step with the first visible row by deriving it from
            // that artist under the sort preference read from LibraryPrefs.
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                int firstItemPos = LetterIndexHelper.getFirstVisiblePosition(rv);
                letterIndexView.setCurrentLetter(LetterIndexHelper.getLetter(artists.get(firstItemPos), LibraryPrefs.getInstance().getAlbumSort()));
            }
        });
        
        // LetterIndexView监听器
        letterIndexView.setOnLetterCallback(new LetterIndexView.OnLetterCallback() {
            // Uses the same sort preference as onScrolled to find the first row for the letter, so
            // the row scrolled to and the letter later highlighted agree.
            @Override
            public void onLetterSelected(char letter) {
                int position = LetterIndexHelper.findPosition(artists,
                        letter, LibraryPrefs.getInstance().getAlbumSort());
                LetterIndexHelper.scrollToPosition(recyclerView, position);
            }

            // Collapses the app bar at once, without animation, before the index scrolls the list,
            // and restarts the hide timer so the index stays on screen while it is being used.
            @Override
            public void onIndexTouched() {
                // 设置AppBar状态
                appBarLayout.setExpanded(false, false);
                // 显示字母索引视图
                showLetterIndexTemporarily();
            }
        });
    }

    /**
     * Registered on the host context, not the fragment, so onDestroy has to unregister it; the refresh
     * action is resolved per context, so the same call is used in onReceive.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.DELETE_MUSIC");
        filter.addAction(BroadcastActions.getAction(getActivity()));
        filter.addAction("kx.music.equalizer.player.UPDATE_ARTIST_SORT");
        filter.addAction("kx.music.equalizer.player.CHANGE_MUSIC_INFO");
        // The receiver hears only the program's own broadcasts; from Android 14 on it must say it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(musicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(musicReceiver, filter);
        }
    }

    /**
     * Unregisters through getActivity(), the same context registerReceivers used. The catch logs
     * failures, such as unregistering a receiver that is no longer registered, instead of letting
     * them escape from onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播接收器
        try {
            getActivity().unregisterReceiver(musicReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 清理Handler
        if (handler != null) {
            // Passing null removes every pending callback and message, which drops a queued
            // hideLetterRunnable so it cannot run after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * 显示字母索引视图并在延迟后隐藏
     */
    private void showLetterIndexTemporarily() {
        // Removing before posting keeps at most one hide pending: triggers at 0 ms and 600 ms
        // leave one hide at 1600 ms, not two hides at 1000 ms and 1600 ms.
        letterIndexView.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.removeCallbacks(hideLetterRunnable);
            handler.postDelayed(hideLetterRunnable, 1000);
        }
    }

    @Override
    public void onViewClick(View view, int id) {
        if (id == R.id.iv_sort) {
            // The list is not changed here; it reloads when the UPDATE_ARTIST_SORT broadcast
            // reaches musicReceiver.
            new SortDialog(getActivity(), 1).show();
        }
    }

    // AsyncTask用于异步加载艺人数据
    private static class LoadArtistsTask extends AsyncTask<Void, Void, List<Album2>> {
        
        /**
         * Held weakly so a load that outlives the fragment does not keep it reachable; each
         * callback reads it again and stops once it has been collected.
         */
        private WeakReference<ArtistFragment> fragmentRef;
        
        public LoadArtistsTask(ArtistFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        
        /**
         * Runs off the main thread and only reads the store. A collected or detached fragment
         * yields null, which onPostExecute handles like an empty library.
         */
        @Override
        protected List<Album2> doInBackground(Void... voids) {
            ArtistFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }
            
            return LibraryStore.getArtists(fragment.getActivity());
        }
        
        /**
         * Runs on the main thread, so it can touch views and the artists list that the listeners
         * read.
         */
        @Override
        protected void onPostExecute(List<Album2> artistList) {
            super.onPostExecute(artistList);
            
            ArtistFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            
            // Guards a result that arrives before initView has found the layouts.
            if (fragment.contentLayout == null || fragment.emptyLayout == null) {
                return;
            }
            
            if (artistList != null && artistList.size() > 0) {
                // 数据非空，显示内容
                fragment.contentLayout.setVisibility(View.VISIBLE);
                fragment.emptyLayout.setVisibility(View.GONE);
                
                // 更新艺人列表
                if (fragment.artists == null) {
                    fragment.artists = new ArrayList<>();
                } else {
                    // Refilled in place with clear then addAll, so the field keeps the list
                    // instance that initAdapter created.
                    fragment.artists.clear();
                }
                fragment.artists.addAll(artistList);
                
                // 通知适配器更新
                if (fragment.adapter != null) {
                    // The whole list may have changed, so every row is rebound.
                    fragment.adapter.notifyDataSetChanged();
                }
                
                // 更新艺人数量
                if (fragment.getActivity() != null) {
                    // Runs only while attached, because the label string is read from the
                    // activity's resources.
                    fragment.countText.setText(
                            fragment.getActivity().getResources().getString(R.string.artist) + "(" + fragment.artists.size() + ")");
                }
                
                // 更新字母索引
                if (fragment.letterIndexView != null) {
                    // Built from the new result with the same sort preference that the scroll and
                    // selection callbacks use, so the letters match the rows.
                    fragment.letterIndexView.setLetterList(
                            LetterIndexHelper.getLetterList(artistList, LibraryPrefs.getInstance().getAlbumSort()));
                }
            } else {
                // 数据为空，显示空状态
                fragment.contentLayout.setVisibility(View.GONE);
                fragment.emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    // Handler用于处理延迟任务
    private static class ArtistHandler extends Handler {
        
        private WeakReference<ArtistFragment> fragmentRef;
        
        public ArtistHandler(ArtistFragment fragment) {
            // Bound to the main looper so the hide runnable changes the view on the UI thread.
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArtistFragment fragment = fragmentRef.get();
        }
    }
}
