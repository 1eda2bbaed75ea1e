/*
 * Lets the user edit a song's title, album and artist in three prefilled fields. On confirm,
 * saveSongInfo validates the raw field text. It refuses blank values, values of 100 or more
 * characters and any comma. It applies the edit only when at least one value differs from the
 * song's current data.
 */
package app.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.base.BaseDialog;
import app.menus.PlaylistDialogs;
import model.Song2;

import kx.music.equalizer.player.R;

import app.util.ToastUtil;

public class EditSongInfoDialog extends BaseDialog {
    private Activity activity;
    private Song2 song;

    public EditSongInfoDialog(Activity activity, Song2 song) {
        super(activity);
        this.activity = activity;
        this.song = song;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_modify_info_dialog;
    }

    @Override
    protected void initViews(View view) {
        // A null song leaves the fields empty and the buttons unwired.
        if (song == null) {
            return;
        }
        EditText et_title = view.findViewById(R.id.tv_title);
        EditText et_album = view.findViewById(R.id.tv_album);
        EditText et_singer = view.findViewById(R.id.tv_artist);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView edit = view.findViewById(R.id.comfirm);
        et_title.setText(song.getTitle());
        et_album.setText(song.getAlbum());
        et_singer.setText(song.getArtist());
        // Moves each cursor to the end of its prefilled text.
        et_title.setSelection(et_title.getText().length());
        et_album.setSelection(et_album.getText().length());
        et_singer.setSelection(et_singer.getText().length());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSongInfo(song, et_title.getText().toString(), et_album.getText().toString(), et_singer.getText().toString());
            }
        });
    }

    private void saveSongInfo(final Song2 song, String title, String album, String singer) {
        // The blank checks trim the text, so input of only spaces counts as empty. All three show
        // the same message.
        if (title.trim().isEmpty()) {
            Toast.makeText(activity, R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (album.trim().isEmpty()) {
            Toast.makeText(activity, R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (singer.trim().isEmpty()) {
            Toast.makeText(activity, R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        // The length checks measure the untrimmed text, so trailing spaces count toward the
        // 100-character limit.
        if (singer.length() >= 100) {
            Toast.makeText(activity, R.string.name_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (album.length() >= 100) {
            Toast.makeText(activity, R.string.name_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (title.length() >= 100) {
            Toast.makeText(activity, R.string.name_limit, Toast.LENGTH_SHORT).show();
            return;
        }

        // A comma anywhere, for example in an artist "A, B", blocks the save with its own message.
        if (title.contains(",") || album.contains(",") || singer.contains(",")) {
            ToastUtil.show(activity, R.string.input_can_not_contain);
            return;
        }
        // TextUtils.equals tolerates nulls. If all three values are unchanged, nothing is written
        // but the dialog still closes.
        if (!TextUtils.equals(song.getTitle(), title) || !TextUtils.equals(song.getAlbum(), album) || !TextUtils.equals(song.getArtist(), singer)) {
            // Passes the old title along with the new values.
            PlaylistDialogs.editSongInfo(activity, song.getId(), song.getTitle(), title, album, singer);
        }
        dismiss();
    }

    public static EditSongInfoDialog create(Activity activity, Song2 song) {
        return new EditSongInfoDialog(activity, song);
    }
}
