/*
 * Shows one song's title, album, artist, formatted duration, formatted size and file path as
 * read-only text. Its edit button opens the song-editing dialog for the same song and closes this
 * one, and cancel just closes it.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseDialog;
import model.Song2;

import kx.music.equalizer.player.R;

import app.media2.DurationFormatter;

public class SongDetailsDialog extends BaseDialog {
    private Activity activity;
    private Song2 song;

    public SongDetailsDialog(Activity activity, Song2 song) {
        super(activity);
        this.activity = activity;
        this.song = song;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_detail_dialog;
    }

    @Override
    protected void initViews(View view) {
        // A null song leaves every field blank and neither button wired.
        if (song == null) {
            return;
        }
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_album = view.findViewById(R.id.tv_album);
        TextView tv_singer = view.findViewById(R.id.tv_artist);
        TextView tv_time = view.findViewById(R.id.tv_time);
        TextView tv_size = view.findViewById(R.id.tv_size);
        TextView tv_path = view.findViewById(R.id.tv_path);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView edit = view.findViewById(R.id.edit);
        tv_title.setText(song.getTitle());
        tv_album.setText(song.getAlbum());
        tv_singer.setText(song.getArtist());
        // Duration and size are raw song values turned into display text by DurationFormatter.
        tv_time.setText(DurationFormatter.formatDuration(song.getDuration()));
        tv_size.setText(DurationFormatter.formatSize(song.getSize()));
        tv_path.setText(song.getPath());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog is shown before this one is dismissed, so the song view is
                // replaced rather than stacked.
                EditSongInfoDialog.create(activity, song).show();
                dismiss();
            }
        });
    }

    public static SongDetailsDialog create(Activity activity, Song2 song) {
        return new SongDetailsDialog(activity, song);
    }
}
