/*
 * Shows a centred list of sort choices for one library screen, picked by the integer type passed
 * in. setupSortOptions builds the choices for that type and reads the stored sort order for it. It
 * highlights the first choice whose order string equals the stored one. On a tap, a different
 * choice is saved to the matching LibraryPrefs field and a type-specific broadcast is sent. Any
 * tap, even on the current choice, closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SortAdapter;
import app.ui.base.BaseDialog;
import sort.SortOption;

import kx.music.equalizer.player.R;

import app.player.LibraryPrefs;

public class SortDialog extends BaseDialog {
    private RecyclerView recyclerView;
    private SortAdapter adapter;
    private List<SortOption> sortOptions;
    /**
     * Kept for string lookups, preference writes and broadcasts.
     */
    private Context context;
    /**
     * Only the values 0, 1, 2 and 4 have choices. Any other value gives an empty list.
     */
    private int sortType;
    /**
     * Index of the choice matching the stored order. It stays -1 when nothing matches, so nothing
     * is highlighted.
     */
    private int selectedIndex = -1;

    public SortDialog(Context context, int type) {
        super(context);
        this.context = context;
        this.sortType = type;
    }

    private void setupSortOptions() {
        sortOptions = new ArrayList<>();
        // Stays null for an unknown type, and no choice can then match it.
        String currentSort = null;
        if (sortType == 0) {
            currentSort = LibraryPrefs.getInstance().getArtistSort();
            // Each option pairs an icon and a label with the order string that is saved and
            // compared against the stored preference.
            sortOptions.add(new SortOption(R.drawable.ic_sort_add_time, context.getResources().getString(R.string.sort_add_date), "date_added DESC"));
            sortOptions.add(new SortOption(R.drawable.ic_sort_name, context.getResources().getString(R.string.sort_song_name), "title_key"));
            sortOptions.add(new SortOption(R.drawable.ic_sort_album_year, context.getResources().getString(R.string.sort_album_year), "year DESC"));
            sortOptions.add(new SortOption(R.drawable.ic_sort_singer, context.getResources().getString(R.string.sort_artist_name), "artist"));
            sortOptions.add(new SortOption(R.drawable.ic_sort_song, context.getResources().getString(R.string.sort_song_duration), "duration DESC"));
        } else if (sortType == 1) {
            currentSort = LibraryPrefs.getInstance().getAlbumSort();
            sortOptions.add(new SortOption(R.drawable.ic_sort_singer, context.getResources().getString(R.string.sort_artist_name), "artist_key"));
            sortOptions.add(new SortOption(R.drawable.ic_sort_number, context.getResources().getString(R.string.sort_song_num), "number_of_tracks DESC"));
        } else if (sortType == 2) {
            currentSort = LibraryPrefs.getInstance().getSongSort();
            sortOptions.add(new SortOption(R.drawable.ic_sort_album_name, context.getResources().getString(R.string.sort_album_name), "album_key"));
            sortOptions.add(new SortOption(R.drawable.ic_sort_album_year, context.getResources().getString(R.string.sort_album_year), "minyear DESC"));
            sortOptions.add(new SortOption(R.drawable.ic_sort_singer, context.getResources().getString(R.string.sort_artist_name), "artist"));
            sortOptions.add(new SortOption(R.drawable.ic_sort_number, context.getResources().getString(R.string.sort_song_num), "numsongs DESC"));
        } else if (sortType == 4) {
            currentSort = LibraryPrefs.getInstance().getPlaylistSort();
            sortOptions.add(new SortOption(R.drawable.ic_sort_folders, context.getResources().getString(R.string.sort_folder_name), "_data"));
            sortOptions.add(new SortOption(R.drawable.ic_sort_number, context.getResources().getString(R.string.sort_song_num), "songCount"));
        }
        for (int i = 0; i < sortOptions.size(); i++) {
            // TextUtils.equals accepts a null stored value. If the stored order is "artist" for
            // type 0, the loop stops at index 3.
            if (TextUtils.equals(currentSort, sortOptions.get(i).getSortOrder())) {
                selectedIndex = i;
                break;
            }
        }
        // The adapter needs selectedIndex before it is attached, or the current choice would not
        // show as selected.
        adapter = new SortAdapter(sortOptions);
        adapter.selectItem(selectedIndex);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_sort;
    }

    @Override
    protected void initViews(View view) {
        // The RecyclerView must be found before setupSortOptions uses it. The listener setup must
        // come after, because it needs the adapter built there.
        recyclerView = view.findViewById(R.id.rv_sort);
        setupSortOptions();
        setupSortListener();
    }


    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Sets the dialog to 90 percent of the screen width. On a 1080-pixel-wide screen that is
        // 972 pixels.
        int width = (int) (metrics.widthPixels * 0.9f);

        layoutParams.width = width;
        // The height follows the content, so short lists give a short dialog.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }


    private void setupSortListener() {
        adapter.setListener(new SortAdapter.SortListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the already-selected choice saves nothing and sends no broadcast.
                // selectedIndex is never updated, which does not matter because the dialog closes
                // after every tap.
                if (selectedIndex != position) {
                    if (sortType == 0) {
                        // Each type writes a different preference field and sends its own
                        // broadcast action, so screens listening for other actions are not
                        // refreshed.
                        LibraryPrefs.getInstance().setArtistSort(context, sortOptions.get(position).getSortOrder());
                        context.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_MUSIC_SORT"));
                    } else if (sortType == 1) {
                        LibraryPrefs.getInstance().setAlbumSort(context, sortOptions.get(position).getSortOrder());
                        context.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_ARTIST_SORT"));
                    } else if (sortType == 2) {
                        LibraryPrefs.getInstance().setSongSort(context, sortOptions.get(position).getSortOrder());
                        context.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_ALBUM_SORT"));
                    } else if (sortType == 4) {
                        LibraryPrefs.getInstance().setPlaylistSort(context, sortOptions.get(position).getSortOrder());
                        context.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_FOLDER_SORT"));
                    }
                }
                dismiss();
            }
        });
    }
}
