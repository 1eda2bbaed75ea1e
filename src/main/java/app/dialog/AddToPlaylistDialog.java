/*
 * Shows a dialog where the user names a new playlist and can add a given set of songs to it. A
 * text watcher keeps the save button enabled only while the name field has text. On save, the
 * trimmed name is checked for emptiness, length and clashes with existing playlist names. Then the
 * playlist is created, the songs are added, a playlist-update broadcast goes out and the optional
 * callback runs after the dialog closes.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import app.ui.base.BaseDialog;
import model.Playlist;
import repository.PlaylistRepository;
import store.PlaylistStore;

import kx.music.equalizer.player.R;

import app.player.TextViewHelper;

import app.util.ToastUtil;

public class AddToPlaylistDialog extends BaseDialog {
    /**
     * Lets the caller react once a playlist has been created. It runs only after every check has
     * passed and the dialog has been dismissed.
     */
    public interface DialogDoneCallback {
        void onPlaylistCreated();
    }

    private Activity activity;
    /**
     * Songs to put into the new playlist. When null, only an empty playlist is created.
     */
    private long[] songIds;
    /**
     * May be null. The save handler checks for null before calling it.
     */
    private DialogDoneCallback callback;

    public AddToPlaylistDialog(Activity activity, long[] songIds, DialogDoneCallback callback) {
        super(activity);
        this.activity = activity;
        this.songIds = songIds;
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_create_playlist;
    }

    @Override
    protected void initViews(View view) {
        // Each of these views must exist in the layout, or the listener setup below fails.
        EditText inputName = view.findViewById(R.id.playlist);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView save = view.findViewById(R.id.save);
        inputName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and disables save. Any text, even only spaces,
                // shows the icon and enables save, so the click handler still has to reject blank
                // names.
                if (TextUtils.isEmpty(s)) {
                    TextViewHelper.setClearDrawable(inputName, R.drawable.ic_all_delete, false);
                    setEnabledWithAlpha(save, false);
                } else {
                    TextViewHelper.setClearDrawable(inputName, R.drawable.ic_all_delete, true);
                    setEnabledWithAlpha(save, true);
                }
            }
        });
        // Called after the watcher is attached, so the watcher fires with empty text and the
        // dialog opens with save disabled and no clear icon.
        inputName.setText("");
        setEditText(inputName);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a name like "  Road  " is checked and stored as "Road".
                String playlistName = inputName.getText().toString().trim();
                if (playlistName.isEmpty()) {
                    ToastUtil.show(activity, R.string.name_is_null);
                    return;
                }
                // Names of 100 or more characters are refused, so 99 is the longest accepted
                // length.
                if (playlistName.length() >= 100) {
                    ToastUtil.show(activity, R.string.name_limit);
                    return;
                }
                List<Playlist> list = PlaylistRepository.getPlaylists(activity, true);
                // The match is exact and case-sensitive, so "Rock" blocks "Rock" but not "rock".
                for (int i = 0; i < list.size(); i++) {
                    if (playlistName.equals(list.get(i).getName())) {
                        ToastUtil.show(activity, R.string.the_name_exist);
                        return;
                    }
                }
                // The id returned here is the target for the songs added next.
                long id = PlaylistStore.createPlaylist(activity, playlistName);
                if (songIds != null) {
                    PlaylistStore.addSongsToPlaylist(activity, songIds, id);
                }
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                ToastUtil.show(activity, R.string.add_success);
                dismiss();
                // Runs after dismiss, so the callback sees the dialog already closed.
                if (callback != null) {
                    callback.onPlaylistCreated();
                }
            }
        });

    }

    /**
     * Creates the dialog without a completion callback.
     */
    public static AddToPlaylistDialog create(Activity activity, long[] songIds) {
        return new AddToPlaylistDialog(activity, songIds, null);
    }

    public static AddToPlaylistDialog createWithCallback(Activity activity, long[] songIds, DialogDoneCallback callback) {
        return new AddToPlaylistDialog(activity, songIds, callback);
    }
}
