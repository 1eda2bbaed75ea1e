/*
 * Offers three cover actions for one song: reset the cover, search for one online, or pick a local
 * image. Each action dismisses the dialog right away. A reset sends the cover-update broadcast at
 * once. The online and local actions report back later through onResult, which sends the same
 * broadcast only on success.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseDialog;
import callbacks.MusicResultCallback;
import model.Song2;
import app.playback.CoverArt;

import kx.music.equalizer.player.R;

public class CoverDialog extends BaseDialog implements MusicResultCallback {
    private Activity activity;
    private Song2 song;

    public CoverDialog(Activity activity, Song2 song) {
        super(activity);
        this.activity = activity;
        this.song = song;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_get_cover;
    }

    @Override
    protected void initViews(View view) {
        // With no song, no listeners are attached, so the buttons do nothing when tapped.
        if (song == null) {
            return;
        }
        TextView reset = view.findViewById(R.id.tv_cover_reset);
        TextView online = view.findViewById(R.id.tv_cover_online);
        TextView local = view.findViewById(R.id.tv_cover_local);

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoverArt.resetCover(activity, song.getId(), 0);
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_COVER"));
                dismiss();
            }
        });
        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this dialog as the result callback. It may be called after dismiss, which
                // is why onResult uses the stored activity rather than any view.
                CoverArt.searchOnlineCover(activity, song.getId(), song.getTitle(), 0, CoverDialog.this);
                dismiss();
            }
        });
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoverArt.pickLocalCover(activity, song.getId(), 0, CoverDialog.this);
                dismiss();
            }
        });

    }

    public static CoverDialog create(Activity activity, Song2 song) {
        return new CoverDialog(activity, song);
    }

    @Override
    public void onResult(boolean result, long id, String name, int mode, int resultCode) {
        if (result) {
            if (activity != null) {
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_COVER"));
            }
        }
    }
}
