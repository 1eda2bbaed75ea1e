/*
 * Keeps an app bar pinned while a short list fits on screen, and lets it scroll away once the list
 * is taller than the room left below it. bindRecyclerView hooks the app bar's offset callback and
 * measures the list each time it fires. It passes the verdict to setScrollFlagsEnabled, which
 * swaps the scroll flags of the app bar's first child.
 */
package app.player;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarScrollHelper {
    public static void bindRecyclerView(final RecyclerView recyclerView, AppBarLayout appBarLayout) {
        if (recyclerView == null || appBarLayout == null) {
            return;
        }
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout2, int verticalOffset) {
                // Measuring is skipped while the list scrolls or flings; the flags are checked
                // again on a later offset change while the list is idle.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // The cast assumes a LinearLayoutManager; any other layout manager throws
                // ClassCastException here.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager == null || linearLayoutManager.getChildCount() == 0) {
                    return;
                }
                // Once the first item is scrolled out of view, the list is longer than what shows,
                // so scrolling is enabled without measuring.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                    AppBarScrollHelper.setScrollFlagsEnabled(appBarLayout2, true);
                    return;
                }
                // Let the app bar scroll only when the list content is taller than the space below it
                int height = ((ViewGroup) appBarLayout2.getParent()).getHeight() - appBarLayout2.getHeight();
                int totalHeight = 0;
                for (int index = 0; index < linearLayoutManager.getChildCount(); index++) {
                    View child = linearLayoutManager.getChildAt(index);
                    if (child != null) {
                        totalHeight += child.getHeight();
                        if (totalHeight > height) {
                            break;
                        }
                    }
                }
                AppBarScrollHelper.setScrollFlagsEnabled(appBarLayout2, totalHeight > height);
            }
        });
    }

    public static void setScrollFlagsEnabled(AppBarLayout appBarLayout, boolean enabled) {
        if (appBarLayout == null) {
            return;
        }
        View childAt = appBarLayout.getChildAt(0);
        if (childAt == null) {
            return;
        }
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
        // No flags pins the app bar.
        int flags = enabled ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP : 0;
        // Only a real change is applied, because setLayoutParams requests a new layout and this
        // runs on every offset callback.
        if (flags != layoutParams.getScrollFlags()) {
            layoutParams.setScrollFlags(flags);
            childAt.setLayoutParams(layoutParams);
        }
    }
}
