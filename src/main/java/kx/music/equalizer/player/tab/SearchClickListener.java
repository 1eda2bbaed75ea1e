package kx.music.equalizer.player.tab;

import android.view.View;

/**
 * Opens the search box; the text typed goes as "query" to the searchable activity,
 * QueryBrowserRecyclerActivity (the manifest's default_searchable).
 */
class SearchClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    SearchClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Opens the system search box. Where the query goes is set by the manifest, not here.
        activity.onSearchRequested();
    }
}
