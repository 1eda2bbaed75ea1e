/*
 * The create button trims the typed name and ignores it if blank, then finds or inserts the
 * playlist through findOrCreate. Any ids passed in "items" are added using the playlist's numeric
 * id. Cancel ends the screen with RESULT_CANCELED.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.R;

/**
 * Makes a MediaStore playlist with the name typed (or takes the one of that name), adds the tracks
 * of the "items" extra to its end when there are any, and answers RESULT_OK with the playlist's Uri.
 */
public class PlaylistCreateActivity extends Activity implements View.OnClickListener {

    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_playlist);
        nameView = findViewById(R.id.playlist_name);
        findViewById(R.id.create).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Trimming first means a name made only of spaces counts as empty, so the tap is ignored
        // and the screen stays open.
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // If a playlist with the same name already exists it is reused, so no duplicate is made
        // and its existing tracks are kept.
        Uri playlist = findOrCreate(name);
        long[] items = getIntent().getLongArrayExtra("items");
        if (items != null) {
            // parseId takes the trailing number from the Uri, so a playlist Uri ending in /42
            // gives 42.
            AlbumArtUtils.addToPlaylist(this, items, ContentUris.parseId(playlist));
        }
        setResult(RESULT_OK, new Intent().setData(playlist));
        finish();
    }

    private Uri findOrCreate(String name) {
        ContentResolver resolver = getContentResolver();
        // Matches the name exactly; try-with-resources closes the cursor even when the method
        // returns early from inside the block.
        try (Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{name}, null)) {
            // A null cursor or an empty result falls through to the insert; if several playlists
            // share the name, the first row returned is used.
            if (c != null && c.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, c.getLong(0));
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // The Uri of the new row carries its id, which onClick parses for addToPlaylist and
        // returns as the result data.
        return resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
    }
}
