/*
 * Base activity for list screens whose empty state comes from the query_activity layout. Each
 * content change binds the list with id R.id.list, places that empty view next to it, sets the
 * click listener and reinstalls any earlier adapter. It also posts postedTask to a handler, and
 * onDestroy cancels that task. setAdapter and getListView load a default layout when no list is
 * bound yet, and each adapter gets a one-pixel divider.
 */
package kx.music.equalizer.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import kx.music.equalizer.player.R;

import swipeback.SwipeBackActivity;

public class MyQueryListActiivty extends SwipeBackActivity {
    protected ListAdapter adapter;
    protected ListView listView;

    private Handler handler = new Handler();
    private boolean contentLoaded = false;
    private Runnable postedTask = new MyQueryListPostedTask(this);

    private void ensureContentView() {
        if (this.listView == null) {
            // Loading the layout runs onContentChanged, which fills listView before this returns.
            setContentView(R.layout.list_content_simple);
        }
    }

    public void setAdapter(ListAdapter listAdapter) {
        synchronized (this) {
            ensureContentView();
            this.adapter = listAdapter;
            this.listView.setAdapter(this.adapter);
            // Applied on each call, since the adapter can be replaced after a layout change.
            getListView().setDividerHeight(1);
        }
    }

    public ListView getListView() {
        ensureContentView();
        return this.listView;
    }

    /**
     * Empty hook that subclasses override.
     */
    protected void onListItemClicked(ListView list, View view, int position, long id) {
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = LayoutInflater.from(this).inflate(R.layout.query_activity, null);
        this.listView = findViewById(R.id.list);
        if (this.listView == null) {
            // Thrown out of setContentView, since nothing here catches it.
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }
        if (emptyView != null) {
            // The inflated view is detached; it shows only once it is in the list's layout.
            ((ViewGroup) this.listView.getParent()).addView(emptyView);
            this.listView.setEmptyView(emptyView);
        }
        this.listView.setOnItemClickListener(this.itemClickListener);
        // Only after the first load is there an adapter to move onto the new list.
        if (this.contentLoaded) {
            setAdapter(this.adapter);
        }
        // Posted anew on each content change.
        this.handler.post(this.postedTask);
        this.contentLoaded = true;
    }

    private AdapterView.OnItemClickListener itemClickListener = new MyQueryListItemClickListener(this);

    @Override
    protected void onDestroy() {
        // Removes pending copies of postedTask before teardown.
        this.handler.removeCallbacks(this.postedTask);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // The layout must exist before saved view state is matched to its views.
        ensureContentView();
        super.onRestoreInstanceState(bundle);
    }
}
