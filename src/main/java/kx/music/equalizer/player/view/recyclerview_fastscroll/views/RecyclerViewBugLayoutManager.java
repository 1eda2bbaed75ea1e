package kx.music.equalizer.player.view.recyclerview_fastscroll.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// 捕获RecyclerView滑动和布局时抛出的IndexOutOfBoundsException异常
public class RecyclerViewBugLayoutManager extends LinearLayoutManager {

    public RecyclerViewBugLayoutManager(Context context) {
        super(context);
    }

    public RecyclerViewBugLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Overrides supportsPredictiveItemAnimations() to report false unconditionally, whatever the superclass would return.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    /**
     * Returns what super.scrollHorizontallyBy reports on success, but 0 if it throws;
     * IndexOutOfBoundsException is printed and any other Throwable is ignored.
     */
    @Override
    public int scrollHorizontallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(delta, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
        }

        return 0;
    }

    /**
     * Returns what super.scrollVerticallyBy reports on success, but 0 if it throws; IndexOutOfBoundsException is
     * printed and any other Throwable is ignored.
     */
    @Override
    public int scrollVerticallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(delta, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
        }
        return 0;
    }

    /**
     * Catches every Throwable from super.onLayoutChildren so a failure during this pass does not reach the
     * caller.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
        }
    }
}
