package kx.music.equalizer.player.tab;

import android.view.View;

import kx.music.equalizer.player.AlbumArtUtils;

/** Shows the songs tab; the other tab buttons show theirs the same way. */
class AllSongsTabClickListener implements View.OnClickListener {

    private final MainTabActivity activity;
    private final int tab;

    AllSongsTabClickListener(MainTabActivity activity) {
        // Index 0 is the songs tab.
        this(activity, 0);
    }

    AllSongsTabClickListener(MainTabActivity activity, int tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        // Static, so the selection is shared by every MainTabActivity.
        MainTabActivity.currentTab = tab;
        // The old tab view is removed first, since a view can have only one parent.
        activity.slideView.removeAllViews();
        activity.slideView.addView(activity.tabViews.get(tab));
        // The tab's own list has nothing to go back to.
        AlbumArtUtils.flag = 0;
        activity.updateTabHighlight(tab);
    }
}
