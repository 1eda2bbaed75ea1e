/*
 * Shows the music folders found in the library as a list with a count header, a sort button and a
 * letter index that appears while scrolling. initView finds the views, initAdapter prepares an
 * empty folders list and adapter and starts LoadFoldersTask, setupListeners connects rows,
 * scrolling and the index, and registerReceivers listens for library changes. Each result, from
 * the first load or from a broadcast-triggered reload, is copied into the same folders list on the
 * main thread, which also picks the content or empty layout. FolderHandler only times the hiding
 * of the letter index; onDestroy unregisters the receiver and clears its queue.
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
import app.adapter.FolderAdapter;
import app.base.BaseFragment;
import app.dialog.SortDialog;
import app.index.LetterIndexHelper;
import app.menus.SongMenus;
import model.FolderItem;
import model.Song2;
import app.player.AdShowHelper;
import app.player.AppBarScrollHelper;
import app.player.LibraryPrefs;
import app.store.LibraryStore;
import kx.music.equalizer.player.R;

/**
 * 文件夹Fragment
 */
public class FolderFragment extends BaseFragment {
    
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
    private List<FolderItem> folders;
    /**
     * Row callbacks index the folders field with positions from this adapter, which holds only
     * while that list keeps the same order as the displayed rows.
     */
    private FolderAdapter adapter;
    
    // Handler和Runnable
    private FolderHandler handler;
    /**
     * Hides the letter index. It is cancelled and posted again on every trigger, so it runs only
     * once a full second passes with no new scroll or index touch.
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
                new LoadFoldersTask(FolderFragment.this).execute();
            } else if (BroadcastActions.getAction(context).equals(action)) {
                // 刷新广播，重新加载数据
                new LoadFoldersTask(FolderFragment.this).execute();
            } else if ("kx.music.equalizer.player.UPDATE_FOLDER_SORT".equals(action)) {
                // 文件夹排序更新，重新加载数据
                new LoadFoldersTask(FolderFragment.this).execute();
            }
        }
    };

    /**
     * Nothing is passed in, so the bundle stays empty; the no-argument constructor remains
     * available for the framework to recreate the fragment.
     */
    public static FolderFragment newInstance() {
        FolderFragment fragment = new FolderFragment();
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
        // Made before any listener exists, so the first scroll or index touch can already post the
        // hide runnable.
        handler = new FolderHandler(this);
        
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
     * setupListeners depends on the adapter created here, so this has to run first. The load
     * finishes later on the main thread, so the count label set right after execute shows the
     * folder string with (0) until onPostExecute writes the real number.
     */
    private void initAdapter() {
        // 设置空数据提示
        emptyImage.setImageResource(R.drawable.no_folder);
        emptyText.setText(R.string.music_eq_lbl_no_folders);
        
        // 初始化数据列表
        folders = new ArrayList<>();
        
        // 初始化适配器
        adapter = new FolderAdapter(getActivity(), folders);
        recyclerView.setAdapter(adapter);
        
        // 异步加载数据
        new LoadFoldersTask(this).execute();
        
        // 更新显示数量
        countText.setText(getActivity().getResources().getString(R.string.folder) + "(" + folders.size() + ")");
    }

    /**
     * Each callback reads the folders field when it fires, so it always uses the most recent list
     * produced by LoadFoldersTask.
     */
    private void setupListeners() {
        // 排序按钮
        setClickListeners(sortButton);
        
        // 文件夹项监听器
        adapter.setOnFolderActionListener(new FolderAdapter.OnFolderActionListener() {
            // Fetches the folder's songs by its path when the menu is requested, so the menu
            // reflects the store at that moment.
            @Override
            public void onFolderMoreClick(int position, View v) {
                // 显示文件夹相关的歌曲菜单
                List<Song2> songs = LibraryStore
                        .getFolderSongs(getActivity(), folders.get(position).getFolderPath());
                SongMenus.showSongsMenu(getActivity(), v, songs);
            }

            // Opening the folder waits for the AdShowHelper callback; onComplete opens the track
            // list with the folder name and path only when the host activity is MainActivity,
            // otherwise nothing opens.
            @Override
            public void onFolderClick(int position) {
                // 先经AdShowHelper处理，再处理文件夹点击
                AdShowHelper.showAd(getActivity(), new AdShowHelper.AdCallback() {
                    @Override
                    public void onComplete() {
                        // 跳转到文件夹歌曲列表
                        if (getActivity() instanceof MainActivity){
                            ((MainActivity) getActivity()).showFragment(TrackListFragment.newInstance(
                                    folders.get(position).getFolderName(),
                                    folders.get(position).getFolderPath()));
                        }
                    }
                });
            }
        });
        
        // AppBar随RecyclerView滚动
        AppBarScrollHelper.bindRecyclerView(recyclerView, appBarLayout);
        
        // RecyclerView滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Dragging and settling both show the index and restart the timer; the idle state
            // posts nothing, so the index hides one second after the last non-idle change.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    showLetterIndexTemporarily();
                }
            }

            // Updates the highlighted letter from the folder at the first visible position, using
            // the sort preference returned by getPlaylistSort.
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                int firstItemPos = LetterIndexHelper.getFirstVisiblePosition(rv);
                letterIndexView.setCurrentLetter(LetterIndexHelper.getLetter(folders.get(firstItemPos), LibraryPrefs.getInstance().getPlaylistSort()));
            }
        });
        
        // LetterIndexView监听器
        letterIndexView.setOnLetterCallback(new LetterIndexView.OnLetterCallback() {
            // Looks up the target row with the same getPlaylistSort preference that onScrolled
            // uses, so the letter chosen and the letter later highlighted agree.
            @Override
            public void onLetterSelected(char letter) {
                int position = LetterIndexHelper.findPosition(folders,
                        letter, LibraryPrefs.getInstance().getPlaylistSort());
                LetterIndexHelper.scrollToPosition(recyclerView, position);
            }

            // Collapses the app bar immediately, without animation, and restarts the hide timer so
            // the index does not vanish while it is in use.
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
     * Registered on the host context, so onDestroy must unregister it; the refresh action is resolved per
     * context, so onReceive uses the same call.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.DELETE_MUSIC");
        filter.addAction(BroadcastActions.getAction(getActivity()));
        filter.addAction("kx.music.equalizer.player.UPDATE_FOLDER_SORT");
        // The receiver hears only the program's own broadcasts; from Android 14 on it must say it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(musicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(musicReceiver, filter);
        }
    }

    /**
     * Uses getActivity(), the context the receiver was registered on. The catch keeps a failed
     * unregister, for example a receiver no longer registered, from escaping onDestroy.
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
            // A null token clears all pending callbacks and messages, including a queued
            // hideLetterRunnable that would otherwise fire after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * 显示字母索引视图并在延迟后隐藏
     */
    private void showLetterIndexTemporarily() {
        // The remove-then-post pair keeps one hide pending at most: triggers at 0 ms and 400 ms
        // give a single hide at 1400 ms.
        letterIndexView.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.removeCallbacks(hideLetterRunnable);
            handler.postDelayed(hideLetterRunnable, 1000);
        }
    }

    @Override
    public void onViewClick(View view, int id) {
        if (id == R.id.iv_sort) {
            // The list is left as it is here; a sort change shows up when the UPDATE_FOLDER_SORT
            // broadcast reaches musicReceiver and reloads it.
            new SortDialog(getActivity(), 4).show();
        }
    }

    // AsyncTask用于异步加载文件夹数据
    private static class LoadFoldersTask extends AsyncTask<Void, Void, List<FolderItem>> {
        
        /**
         * A weak reference lets a destroyed fragment be collected while a load is still running;
         * both callbacks check it again before use.
         */
        private WeakReference<FolderFragment> fragmentRef;
        
        public LoadFoldersTask(FolderFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        
        /**
         * Off the main thread; it only queries the store. If the fragment is gone or detached it
         * returns null, which onPostExecute shows as the empty state.
         */
        @Override
        protected List<FolderItem> doInBackground(Void... voids) {
            FolderFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }
            
            return LibraryStore.getFolders(fragment.getActivity());
        }
        
        /**
         * Main-thread callback, so the views and the folders list can be changed here.
         */
        @Override
        protected void onPostExecute(List<FolderItem> folderList) {
            super.onPostExecute(folderList);
            
            FolderFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            
            // Covers a result arriving before initView has looked up the layouts.
            if (fragment.contentLayout == null || fragment.emptyLayout == null) {
                return;
            }
            
            if (folderList != null && folderList.size() > 0) {
                // 数据非空，显示内容
                fragment.contentLayout.setVisibility(View.VISIBLE);
                fragment.emptyLayout.setVisibility(View.GONE);
                
                // 更新文件夹列表
                if (fragment.folders == null) {
                    fragment.folders = new ArrayList<>();
                } else {
                    // Cleared and refilled instead of reassigned, so the field keeps pointing at
                    // the list created in initAdapter.
                    fragment.folders.clear();
                }
                fragment.folders.addAll(folderList);
                
                // 通知适配器更新
                if (fragment.adapter != null) {
                    // Every row is rebound because any folder may have been added, removed or
                    // reordered.
                    fragment.adapter.notifyDataSetChanged();
                }
                
                // 更新文件夹数量
                if (fragment.getActivity() != null) {
                    // Skipped when detached, since the label text is taken from the activity's
                    // resources.
                    fragment.countText.setText(
                            fragment.getActivity().getResources().getString(R.string.folder) + "(" + fragment.folders.size() + ")");
                }
                
                // 更新字母索引
                if (fragment.letterIndexView != null) {
                    // Letters come from the new result under the same sort preference the scroll
                    // and selection callbacks use, so they line up with the rows.
                    fragment.letterIndexView.setLetterList(
                            LetterIndexHelper.getLetterList(folderList, LibraryPrefs.getInstance().getPlaylistSort()));
                }
            } else {
                // 数据为空，显示空状态
                fragment.contentLayout.setVisibility(View.GONE);
                fragment.emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    // Handler用于处理延迟任务
    private static class FolderHandler extends Handler {
        
        private WeakReference<FolderFragment> fragmentRef;
        
        public FolderHandler(FolderFragment fragment) {
            // Attached to the main looper, so the hide runnable always runs on the UI thread.
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FolderFragment fragment = fragmentRef.get();
        }
    }
}
