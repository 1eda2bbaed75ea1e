package kx.music.equalizer.player.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.player.PlayerSettings2;
import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.ui.FolderTrackRecyclerActivity;
import kx.music.equalizer.player.ui.TrackBrowserRecyclerActivity;
import kx.music.equalizer.player.ui.TrackFolderBulkActivity;

/**
 * The main screen's navigation and playback actions: a tab's list opens a song list (of an album,
 * artist, playlist or folder) in place of the tab, "gotoback" returns to the tab, and the title,
 * sleep timer, party shuffle and stop actions.
 */
class TrackActionReceiver extends BroadcastReceiver {

    private final MainTabActivity activity;

    TrackActionReceiver(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "kx.music.equalizer.player.GotoTrack":
                openList(intent, new Intent(activity, TrackBrowserRecyclerActivity.class));
                break;
            case "kx.music.equalizer.player.GotoTrackEdit":
                // A folder's bulk button (type 5) opens the bulk selection over that folder's songs.
                openList(intent, intent.getIntExtra("type", 0) == 5
                        ? new Intent(activity, TrackFolderBulkActivity.class)
                        : new Intent(activity, TrackBrowserRecyclerActivity.class).setAction(Intent.ACTION_EDIT));
                break;
            case "kx.music.equalizer.player.GotoFolderTrack":
                openList(intent, new Intent(activity, FolderTrackRecyclerActivity.class));
                break;
            case "kx.music.equalizer.player.gotoback":
                // A non-zero flag means a list covers the tab; otherwise there is nothing to go
                // back to.
                if (AlbumArtUtils.flag != 0) {
                    AlbumArtUtils.flag = 0;
                    activity.slideView.removeAllViews();
                    // Puts back the current tab's view and the title that openList saved.
                    activity.slideView.addView(activity.tabViews.get(MainTabActivity.currentTab));
                    MainTabActivity.currentTitle = MainTabActivity.tabTitleBackup;
                    activity.homeText.setText(MainTabActivity.currentTitle);
                }
                break;
            case "kx.music.equalizer.player.updatehometile":
                activity.homeText.setText(MainTabActivity.currentTitle);
                break;
            case "kx.music.equalizer.player.OPEN_PLAYBACK_VIEWER":
                // This action only collapses an expanded panel and never expands it.
                if (activity.mSlidingLayout.isPanelExpanded()) {
                    activity.mSlidingLayout.collapsePanel();
                }
                break;
            case "kx.music.equalizer.player.sleeptimer":
                // Goes through the button, so the same dialog opens as on a tap.
                activity.sleepTimerButton.performClick();
                break;
            case "kx.music.equalizer.player.partyshuffle":
                // onClick never reads its view, so null can be passed.
                new PartyShuffleClickListener(activity).onClick(null);
                break;
            case "kx.music.equalizer.player.stop":
                activity.finish();
                break;
            default:
                break;
        }
    }

    /** Shows the list with the broadcast's extras in place of the tab; a swipe or "gotoback" returns. */
    private void openList(Intent broadcast, Intent list) {
        // getExtras is null when the broadcast carries no extras.
        if (broadcast.getExtras() != null) {
            list.putExtras(broadcast.getExtras());
        }
        // Only the tab's own title is kept: "gotoback" from a nested list returns to the tab too.
        if (activity.slideView.getChildAt(0) == activity.tabViews.get(MainTabActivity.currentTab)) {
            MainTabActivity.tabTitleBackup = MainTabActivity.currentTitle;
        }
        // The class name is the local activity id, so each list class has one embedded instance
        // under this manager.
        View view = activity.getLocalActivityManager()
                .startActivity(list.getComponent().getClassName(), list.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView();
        // The tab's view is taken out rather than destroyed, so gotoback can add it again.
        activity.slideView.removeAllViews();
        activity.slideView.addView(view);
        // Set last, once the list is showing. It is 1 only when swipe back is enabled in the
        // settings.
        AlbumArtUtils.flag = PlayerSettings2.getInstance().isSwipeBackEnabled() ? 1 : 0;
    }
}
