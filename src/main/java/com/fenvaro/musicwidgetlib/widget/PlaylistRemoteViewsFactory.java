/*
 * Builds the rows of a collection widget from the running player's queue. onDataSetChanged reads
 * the queue and loads each track's title and artist from MediaStore in a single query. getCount
 * and getViewAt then read that snapshot until the next reload. With no player, the list is empty.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.fenvaro.musicwidgetlib.utils.PlayerManager;

import kx.music.equalizer.player.R;
import music.player.base.api.MusicPlayer;

/**
 * The rows of the 4x4 list widget: one per track of the player's queue, in queue order. A row's
 * click fills in LIST_POSITION and CLICK_AUDIOID for Widget4x4List.
 */
public class PlaylistRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    /**
     * Starts empty, so getCount returns 0 before the first load.
     */
    private long[] queue = new long[0];
    /**
     * Media id to {title, artist}, filled only for ids that MediaStore returned.
     */
    private final Map<Long, String[]> tracks = new HashMap<>();

    public PlaylistRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        MusicPlayer player = PlayerManager.getInstance().getPlayer();
        // Without a running player, the widget shows an empty list.
        queue = player == null ? new long[0] : player.getQueue();
        tracks.clear();
        if (queue.length == 0) {
            return;
        }
        String[] args = new String[queue.length];
        for (int i = 0; i < queue.length; i++) {
            args[i] = String.valueOf(queue[i]);
        }
        // One placeholder per id, so three ids give "_ID IN (?,?,?)", with the ids bound as
        // arguments.
        String[] marks = new String[queue.length];
        Arrays.fill(marks, "?");
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media._ID + " IN (" + TextUtils.join(",", marks) + ")", args, null)) {
            // The null check covers a query that returns no cursor; the rows then have no text.
            while (c != null && c.moveToNext()) {
                tracks.put(c.getLong(0), new String[]{c.getString(1), c.getString(2)});
            }
        }
    }

    @Override
    public void onDestroy() {
        tracks.clear();
    }

    @Override
    public int getCount() {
        return queue.length;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        String[] track = tracks.get(queue[position]);
        // A queued id that MediaStore did not return keeps the layout's own texts, but its row can
        // still be clicked.
        if (track != null) {
            views.setTextViewText(R.id.widget_list_title, track[0]);
            views.setTextViewText(R.id.widget_list_artist, track[1]);
        }
        Intent fillIn = new Intent();
        // These extras are merged into the click template that the widget sets on the list.
        fillIn.putExtra("LIST_POSITION", position);
        fillIn.putExtra("CLICK_AUDIOID", queue[position]);
        views.setOnClickFillInIntent(R.id.widget_list_item, fillIn);
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so hasStableIds returns false; after a reload the same id can
        // point to another track.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
