package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.R;

/**
 * Asks with the "description" text whether to delete the tracks of the "items" extra; Delete
 * deletes them from the device and answers RESULT_OK, Cancel answers RESULT_CANCELED.
 */
public class DeleteItemsActivity extends Activity implements View.OnClickListener, AlbumArtUtils.DeleteCallback {

    private long[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_delete);
        ((TextView) findViewById(R.id.prompt)).setText(getIntent().getStringExtra("description"));
        items = getIntent().getLongArrayExtra("items");
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without an items extra, Delete acts like Cancel and answers RESULT_CANCELED.
        if (v.getId() == R.id.delete && items != null) {
            // No result or finish here: the screen stays open until onTracksDeleted reports that
            // the deletion is done.
            AlbumArtUtils.deleteTracks(this, items, this);
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onTracksDeleted() {
        setResult(RESULT_OK);
        finish();
    }
}
