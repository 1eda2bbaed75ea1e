package kx.music.equalizer.player.ui;

import android.content.Intent;
import android.view.View;

import kx.music.equalizer.player.MainActivity;

/** The header's bulk button: asks the main screen to show the bulk selection screen over this folder (type 5). */
final class FolderTrackBulkClickListener implements View.OnClickListener {

    private final FolderTrackRecyclerActivity activity;

    FolderTrackBulkClickListener(FolderTrackRecyclerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("kx.music.equalizer.player.GotoTrackEdit");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("type", 5);
        // The folder comes from this screen's own launch intent; if that intent has none, null is
        // passed on.
        intent.putExtra("folder", activity.getIntent().getStringExtra("folder"));
        // The title is read from MainActivity.currentTitle at tap time, not from this screen.
        intent.putExtra("title", MainActivity.currentTitle);
        activity.sendBroadcast(intent);
    }
}
