package kx.music.equalizer.player.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/** A click on a view of a bulk screen's row counts as a click on the row: it selects or unselects it. */
final class ItemClickListener implements View.OnClickListener {

    private final TrackFolderBulkActivity.TrackAdapter2 adapter;

    ItemClickListener(TrackFolderBulkActivity.TrackAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ListView list = adapter.activity.getListView();
        // getPositionForView finds the row holding v, so this works for any child view of the row.
        int position = list.getPositionForView(v);
        // INVALID_POSITION comes back when v is no longer inside a shown row; the click is then
        // dropped.
        if (position != AdapterView.INVALID_POSITION) {
            // Passes 0 as the row id, whatever id the adapter has for the row.
            list.performItemClick(v, position, 0);
        }
    }
}
