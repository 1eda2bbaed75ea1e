/*
 * Reads the extras that opened the track list and the activity's playlistId, picks a type code
 * from them, and sends one GotoTrackEdit broadcast per click carrying that code, its ids and
 * MainActivity.currentTitle.
 */
package kx.music.equalizer.player.ui;

import android.content.Intent;
import android.view.View;

import kx.music.equalizer.player.MainActivity;

/**
 * The header's bulk button: asks the main screen to show the bulk selection screen over this
 * list (TrackFolderBulkActivity's extras: type 4 an artist/album, 2 a playlist, 0 all tracks).
 */
final class TrackBrowserBulkClickListener implements View.OnClickListener {

    private final TrackBrowserRecyclerActivity activity;

    TrackBrowserBulkClickListener(TrackBrowserRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent request = activity.getIntent();
        String album = request.getStringExtra("album");
        String artist = request.getStringExtra("artist");
        Intent intent = new Intent("kx.music.equalizer.player.GotoTrackEdit");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(activity.getPackageName());
        // An album or artist extra wins over any playlist; the missing one goes out as 0, so album
        // "12" with no artist sends albumId 12 and artistId 0.
        if (album != null || artist != null) {
            intent.putExtra("type", 4);
            intent.putExtra("albumId", album == null ? 0 : Long.parseLong(album));
            intent.putExtra("artistId", artist == null ? 0 : Long.parseLong(artist));
        } else if (activity.playlistId != null && activity.playlistId.matches("\\d+")) {
            // Only an all-digit id reaches here, so names such as "nowplaying" or "recentlyadded"
            // fall through to type 0.
            intent.putExtra("type", 2);
            intent.putExtra("playlistId", Long.parseLong(activity.playlistId));
        } else {
            intent.putExtra("type", 0);
        }
        intent.putExtra("title", MainActivity.currentTitle);
        activity.sendBroadcast(intent);
    }
}
