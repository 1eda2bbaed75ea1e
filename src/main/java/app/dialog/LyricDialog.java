/*
 * Offers lyric actions for one song: fetch online, choose a local file, or delete the bound lyric.
 * The fetch and choose actions close the dialog at once and report back through onLyricBound,
 * which sends a lyric broadcast on success. Delete opens a separate confirmation dialog and closes
 * this one. The file is removed only if the user confirms.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseDialog;
import listener.LyricBindListener;
import app.lyric.LyricBinder;
import model.Song2;

import kx.music.equalizer.player.R;

import settings.AppSettings;

public class LyricDialog extends BaseDialog implements LyricBindListener {
    private Activity activity;
    private Song2 song;

    /**
     * The constructor is protected, so callers outside the package must use create.
     */
    protected LyricDialog(Activity activity, Song2 song) {
        super(activity);
        this.activity = activity;
        this.song = song;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_lyric;
    }

    @Override
    protected void initViews(View view) {
        TextView delete = view.findViewById(R.id.reset);
        TextView online = view.findViewById(R.id.online);
        TextView local = view.findViewById(R.id.local);

        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOnlineLyric();
                dismiss();
            }
        });
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLocalLyric();
                dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is its own dialog built on the activity, so it stays on screen
                // after this dialog is dismissed.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.delete_lyric);
                builder.setMessage(R.string.delete_lyric_tip);
                // Passing null as the listener means cancel just closes the confirmation and
                // deletes nothing.
                builder.setNegativeButton(R.string.cancel_s, null);
                builder.setPositiveButton(R.string.comfirms, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLyric();
                    }
                });
                builder.show();
                dismiss();
            }
        });
    }

    private void chooseLocalLyric() {
        // Both null checks make the tap a silent no-op instead of a crash.
        if (activity != null && song != null) {
            AppSettings.pickLocalLyric(activity, song.getId(), this);
        }
    }

    private void downloadOnlineLyric() {
        if (activity != null && song != null) {
            // Passes this dialog as the listener, so onLyricBound may run after the dialog has
            // already closed.
            AppSettings.searchOnlineLyric(activity, song.getId(), song.getTitle(), song.artist, this);
        }
    }

    /**
     * Checks only song, not activity. The file is looked up under AppSettings.getLyricSource().
     */
    private void deleteLyric() {
        if (song == null) {
            return;
        }
        LyricBinder.deleteLyricFile(activity, song.getId(), AppSettings.getLyricSource());
    }

    public static LyricDialog create(Activity activity, Song2 song) {
        return new LyricDialog(activity, song);
    }

    @Override
    public void onLyricBound(boolean result) {
        if (result) {
            if (activity != null) {
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.BIND_LYRIC"));
            }
        }
    }
}
