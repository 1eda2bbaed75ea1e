/*
 * The stored count sets how many weeks back MusicLibrary's recently added list reaches; it uses 2
 * while nothing is stored.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.view.View;

import kx.music.equalizer.player.lrc.SharedPrefsUtil;

/** WeekSelectorActivity's OK button: stores the chosen number of weeks (1-based) and closes. */
final class WeekClickListener implements View.OnClickListener {

    private final WeekSelectorActivity activity;

    WeekClickListener(WeekSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The spinner index starts at 0, so index 2 stores 3 weeks.
        int numweeks = activity.weekSpinner.getCurrentSelectedPos() + 1;
        SharedPrefsUtil.put(activity, "numweeks", numweeks);
        // The result is set before finish so that the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
