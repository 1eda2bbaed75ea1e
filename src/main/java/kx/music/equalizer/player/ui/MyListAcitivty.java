/*
 * Base activity for screens that show a single list. Each content change finds the list by
 * R.id.list, attaches an empty view to its parent and installs the item click listener. It then
 * reapplies any earlier adapter and posts postedTask to a handler; onDestroy removes that task
 * again. setAdapter and getListView load a default layout first when no list is bound, and every
 * adapter set here gets a one-pixel divider.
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

public class MyListAcitivty extends SwipeBackActivity {
    protected ListAdapter adapter;
    protected ListView listView;

    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity.
     */
    private Handler handler = new Handler();
    private boolean contentLoaded = false;
    private Runnable postedTask = new MyListPostedTask(this);

    private void ensureContentView() {
        if (this.listView == null) {
            // setContentView triggers onContentChanged, which assigns listView before this
            // returns.
            setContentView(R.layout.list_content_simple);
        }
    }

    public void setAdapter(ListAdapter listAdapter) {
        synchronized (this) {
            ensureContentView();
            this.adapter = listAdapter;
            this.listView.setAdapter(this.adapter);
            // The divider is reset on each call, because a new adapter may arrive after a layout
            // change.
            getListView().setDividerHeight(1);
        }
    }

    public ListView getListView() {
        ensureContentView();
        return this.listView;
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onListItemClicked(ListView list, View view, int position, long id) {
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = LayoutInflater.from(this).inflate(R.layout.media_picker_activity, null);
        this.listView = findViewById(R.id.list);
        if (this.listView == null) {
            // This exception is not caught here, so a layout without the list fails
            // setContentView.
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }
        if (emptyView != null) {
            // The inflated view is detached; it shows only once it is in the list's layout.
            ((ViewGroup) this.listView.getParent()).addView(emptyView);
            this.listView.setEmptyView(emptyView);
        }
        this.listView.setOnItemClickListener(this.itemClickListener);
        // Skipped on the first load; later loads move the stored adapter onto the new list.
        if (this.contentLoaded) {
            setAdapter(this.adapter);
        }
        // Posted on every content change, not only the first.
        this.handler.post(this.postedTask);
        this.contentLoaded = true;
    }

    private AdapterView.OnItemClickListener itemClickListener = new MyListItemClickListener(this);

    @Override
    protected void onDestroy() {
        // Drops any queued postedTask so it cannot run after the activity is destroyed.
        this.handler.removeCallbacks(this.postedTask);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        ensureContentView();
        super.onRestoreInstanceState(bundle);
    }
}
