/*
 * Renames an existing playlist, reusing the create-playlist layout with the prompt changed to a
 * rename label. The field starts with the current name, and a text watcher enables save only while
 * the field has text. On save, the trimmed name goes through the same empty, length and clash
 * checks as on creation. It is then written under the stored playlist id, followed by a
 * playlist-update broadcast.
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

public class PlaylistEditDialog extends BaseDialog {

    private Activity activity;
    private String currentName;
    /**
     * The id of the playlist to rename. The new name is saved under this id.
     */
    private long playlistId;

    public PlaylistEditDialog(Activity activity, String currentName, long playlistId) {
        super(activity);
        this.activity = activity;
        this.currentName = currentName;
        this.playlistId = playlistId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_create_playlist;
    }

    @Override
    protected void initViews(View view) {
        TextView tvPrompt = view.findViewById(R.id.prompt);
        EditText inputName = view.findViewById(R.id.playlist);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView save = view.findViewById(R.id.save);

        // The prompt must change because the shared layout is also used for creating playlists.
        tvPrompt.setText(R.string.rename);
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
                // Blank text disables save and hides the clear icon. Any other text, even only
                // spaces, enables save.
                if (TextUtils.isEmpty(s)) {
                    TextViewHelper.setClearDrawable(inputName, R.drawable.ic_all_delete, false);
                    setEnabledWithAlpha(save, false);
                } else {
                    TextViewHelper.setClearDrawable(inputName, R.drawable.ic_all_delete, true);
                    setEnabledWithAlpha(save, true);
                }
            }
        });
        // Set after the watcher is attached, so a non-empty current name opens with save enabled,
        // while a null or empty name opens with it disabled.
        inputName.setText(currentName);
        // Places the cursor after the prefilled name.
        inputName.setSelection(inputName.getText().length());
        setEditText(inputName);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String playlistName = inputName.getText().toString().trim();
                if (playlistName.isEmpty()) {
                    ToastUtil.show(activity, R.string.name_is_null);
                    return;
                }
                // The 100-character limit applies to the trimmed name, so up to 99 characters are
                // accepted.
                if (playlistName.length() >= 100) {
                    ToastUtil.show(activity, R.string.name_limit);
                    return;
                }
                List<Playlist> list = PlaylistRepository.getPlaylists(activity, true);
                // The clash check covers every playlist, including this one. Submitting the
                // current name unchanged shows the name-exists message and renames nothing.
                for (int i = 0; i < list.size(); i++) {
                    if (playlistName.equals(list.get(i).getName())) {
                        ToastUtil.show(activity, R.string.the_name_exist);
                        return;
                    }
                }
                PlaylistStore.renamePlaylist(activity, playlistName, playlistId);
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                ToastUtil.show(activity, R.string.rename_success);
                dismiss();
            }
        });

    }

    public static PlaylistEditDialog create(Activity activity, String currentName, long playlistId) {
        return new PlaylistEditDialog(activity, currentName, playlistId);
    }
}
