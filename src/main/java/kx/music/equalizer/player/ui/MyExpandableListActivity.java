/*
 * Base activity for screens built on an expandable list. Whenever content is set, onContentChanged
 * finds the list by R.id.exlist and attaches an inflated empty view beside it. It also registers
 * this activity for child clicks, group expansion and group collapse. setAdapter and
 * getExpandableListView go through ensureContentView, which loads a default layout first when no
 * list is bound yet. After the first load, each later content load puts the stored adapter on the
 * newly found list.
 */
package kx.music.equalizer.player.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.util.Logger;

import swipeback.SwipeBackActivity;

public class MyExpandableListActivity extends SwipeBackActivity implements View.OnCreateContextMenuListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
    ExpandableListAdapter adapter;
    ExpandableListView expandableListView;
    /**
     * False until the first onContentChanged finishes, so the adapter is reinstalled only on the
     * second and later content loads, when one may exist.
     */
    boolean contentLoaded = false;

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Returning false leaves the click unconsumed; subclasses override these empty callbacks
        // to act on list events.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    /**
     * setContentView triggers onContentChanged, which assigns expandableListView, so callers can
     * use the field as soon as this returns.
     */
    private void ensureContentView() {
        if (this.expandableListView == null) {
            setContentView(R.layout.expandable_list_content);
        }
    }

    public void setAdapter(ExpandableListAdapter expandableListAdapter) {
        // Locks on the activity so that binding the layout and swapping the adapter happen as one
        // step against other synchronized callers.
        synchronized (this) {
            ensureContentView();
            this.adapter = expandableListAdapter;
            this.expandableListView.setAdapter(this.adapter);
        }
    }

    public ExpandableListAdapter getAdapter() {
        return this.adapter;
    }

    public ExpandableListView getExpandableListView() {
        ensureContentView();
        return this.expandableListView;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Any failure in this block is caught and logged rather than thrown; when the layout has
        // no list, expandableListView stays null.
        try {
            View emptyView = LayoutInflater.from(this).inflate(R.layout.media_picker_activity_expanding, null);
            this.expandableListView = findViewById(R.id.exlist);
            if (this.expandableListView == null) {
                throw new RuntimeException("Your content must have a ExpandableListView whose id attribute is 'android.R.id.list'");
            }
            if (emptyView != null) {
                // The inflated view is detached; it shows only once it is in the list's layout.
                ((ViewGroup) this.expandableListView.getParent()).addView(emptyView);
                this.expandableListView.setEmptyView(emptyView);
            }
            this.expandableListView.setOnChildClickListener(this);
            this.expandableListView.setOnGroupExpandListener(this);
            this.expandableListView.setOnGroupCollapseListener(this);
            // On the first load no adapter has been set yet, so this is skipped; a later layout
            // change moves the existing adapter onto the replacing list.
            if (this.contentLoaded) {
                setAdapter(this.adapter);
            }
            this.contentLoaded = true;
        } catch (Exception e) {
            Logger.log("测试", "异常##" + getClass().getSimpleName() + "#onContentChanged#" + e.getMessage());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Content is loaded before the superclass restores saved view state, because that state is
        // matched against views in the current layout.
        ensureContentView();
        super.onRestoreInstanceState(bundle);
    }
}
