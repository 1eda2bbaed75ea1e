package kx.music.equalizer.player.tab;

import android.content.Intent;
import android.view.View;

import kx.music.equalizer.player.ui.QueryBrowserRecyclerActivity;

/** Opens the search. */
class SearchClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    SearchClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, QueryBrowserRecyclerActivity.class));
    }
}
