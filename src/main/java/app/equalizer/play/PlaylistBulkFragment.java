/*
 * Shows a full-screen checklist of all playlists for deleting several at once. initView builds an
 * empty list and adapter, starts LoadPlaylistsTask and wires the listeners; when the load returns,
 * the list is refilled, the playlist whose id came through newInstance is preselected and scrolled
 * into view. Row checks, the select-all toggle and load completion all end in
 * updateSelectionState, which keeps the select-all box, the title count and the delete button in
 * step with the adapter. Delete hands the current selection to a confirmation dialog and closes
 * this screen once that dialog reports a result.
 */
package app.equalizer.play;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.ui.view.SearchToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.adapter.TrackSelectAdapter;
import app.ui.base.BaseSelectFragment;
import app.menus.PlaylistDialogs;
import model.Playlist;
import store.PlaylistStore;
import app.util.DrawableTinter;
import kx.music.equalizer.player.R;

public class PlaylistBulkFragment extends BaseSelectFragment {
    
    private SearchToolbar toolbar;
    private LinearLayout checkLayout;
    private CheckBox selectAllBox;
    private RecyclerView recyclerView;
    private TextView deleteButton;

    // 数据和适配器
    private List<Playlist> playlists;
    private TrackSelectAdapter adapter;
    /**
     * Stays -1 until onCreate reads the id passed to newInstance; that id picks the row
     * preselected and scrolled to after loading.
     */
    private long playlistId = -1L;


    
    /**
     * Derives all selection UI from the adapter alone. With 3 of 5 playlists checked the
     * select-all box is unchecked, the title reads the selected string plus (3) and delete is
     * enabled in white; with none checked delete is disabled and drawn in transWhite.
     */
    private void updateSelectionState() {
        // 更新全选复选框状态
        selectAllBox.setChecked(adapter.isAllSelected());
        
        // 更新标题显示选中数量
        toolbar.setTitle(getResources().getString(R.string.selected) + "(" + adapter.getSelectedItems().size() + ")");
        
        // 根据是否有选中项更新删除按钮状态
        boolean hasSelected = !adapter.getSelectedItems().isEmpty();
        deleteButton.setEnabled(hasSelected);
        
        // 更新删除按钮文字颜色
        if (getActivity() != null) {
            int colorId = hasSelected ? R.color.white : R.color.transWhite;
            int color = ContextCompat.getColor(getActivity(), colorId);
            deleteButton.setTextColor(color);
            // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon,
            // which is tinted to the same color as the text.
            deleteButton.setCompoundDrawables(null,
                    DrawableTinter.tint(deleteButton.getCompoundDrawables()[1], color),
                    null, null);
        }
    }

    /**
     * Needs the adapter from initView; each row check goes straight to updateSelectionState so the
     * header never lags behind the adapter.
     */
    private void setupListeners() {
        // 点击事件
        setClickListeners(checkLayout, deleteButton);
        
        // 工具栏监听器
        toolbar.setOnToolbarListener(new SearchToolbar.SearchToolbarListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }
        });
        
        // 适配器监听器
        adapter.setOnTrackCheckListener(new TrackSelectAdapter.OnTrackCheckListener() {
            @Override
            public void onCheckChanged(int position) {
                updateSelectionState();
            }
        });
    }

    // AsyncTask用于在后台线程加载播放列表数据
    private static class LoadPlaylistsTask extends AsyncTask<Void, Void, List<Playlist>> {
        
        /**
         * Weak so a load still running after the screen is closed does not keep the fragment
         * reachable.
         */
        private WeakReference<PlaylistBulkFragment> fragmentRef;
        
        public LoadPlaylistsTask(PlaylistBulkFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        
        /**
         * Reads playlists off the main thread; a collected or detached fragment yields null, which
         * onPostExecute skips apart from the final header refresh.
         */
        @Override
        protected List<Playlist> doInBackground(Void... voids) {
            PlaylistBulkFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }
            
            return PlaylistStore.getPlaylists(fragment.getActivity());
        }
        
        @Override
        protected void onPostExecute(List<Playlist> playlistList) {
            super.onPostExecute(playlistList);
            
            PlaylistBulkFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            
            // Null or empty results skip the refill and preselection but still reach the
            // updateSelectionState call at the end.
            if (playlistList != null && playlistList.size() > 0) {
                // 数据非空，更新播放列表
                if (fragment.playlists == null) {
                    fragment.playlists = new ArrayList<>();
                } else {
                    fragment.playlists.clear();
                }
                fragment.playlists.addAll(playlistList);
                
                // 通知适配器更新
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                    
                    // Set after the refill so the id is matched against the new rows; the scroll
                    // position comes from the adapter's own index lookup for the same id.
                    fragment.adapter.setSelectedId(fragment.playlistId);
                    fragment.updateSelectionState();
                    if (fragment.recyclerView != null) {
                        int position = fragment.adapter.indexOfId(fragment.playlistId);
                        fragment.recyclerView.scrollToPosition(position);
                    }
                }
            }

            // Runs for every result, so the title and delete button reflect the adapter's
            // selection even when nothing was loaded.
            fragment.updateSelectionState();
        }
    }

    /**
     * The id travels in the argument bundle, which survives recreation; onCreate reads it back
     * into playlistId.
     */
    public static PlaylistBulkFragment newInstance(long id) {
        PlaylistBulkFragment fragment = new PlaylistBulkFragment();
        Bundle args = new Bundle();
        args.putLong("playlistId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without the key getLong would return 0, not -1; newInstance always writes it, so
            // this path keeps the caller's id.
            playlistId = args.getLong("playlistId");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_playlist_bulk;
    }

    @Override
    public void initView(View rootView) {
        // 初始化UI组件
        toolbar = rootView.findViewById(R.id.toolbar);
        recyclerView = rootView.findViewById(R.id.rv_playlist);
        checkLayout = rootView.findViewById(R.id.checkLayout);
        selectAllBox = rootView.findViewById(R.id.cb_selectAll);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        
        // 初始化标题
        toolbar.setTitle(getResources().getString(R.string.selected) + "(0)");
        toolbar.setupToolbarGift(getActivity());
        
        // 初始化数据
        playlists = new ArrayList<>();
        
        // 初始化适配器
        adapter = new TrackSelectAdapter(getActivity(), playlists);
        recyclerView.setAdapter(adapter);
        
        // 异步加载数据
        new LoadPlaylistsTask(this).execute();

        // 设置监听器
        setupListeners();
    }

    @Override
    public void onViewClick(View v, int id) {
        // Flips the whole selection in the adapter, then refreshes the header directly.
        if (id == R.id.checkLayout) {
            // 切换全选/取消全选
            adapter.toggleSelectAll();
            updateSelectionState();
        } else if (id == R.id.btn_delete) {
            // The dialog receives the current selection; the callback dismisses on any result and
            // ignores the deleteFromDevice flag.
            List<Playlist> selectedPlaylists = adapter.getSelectedItems();
            PlaylistDialogs.confirmDeletePlaylists(getActivity(), selectedPlaylists,
                    new PlaylistDialogs.DeleteCallback() {
                        @Override
                        public void onResult(boolean deleteFromDevice) {
                            dismiss();
                        }
                    });
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清理工具栏资源
        if (toolbar != null) {
            // Stops the toolbar gift switch that setupToolbarGift started in initView.
            toolbar.stopGiftSwitch();
        }
    }
}
