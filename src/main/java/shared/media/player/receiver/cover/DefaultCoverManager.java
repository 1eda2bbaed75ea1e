/*
 * Keeps covers in insertion order by key and hands each one the single GroupValue whose updates go
 * out to every cover. Their views enter the cover layer once attachTo supplies one. Each view is
 * inserted at index 0, so covers A, B and C added in that order stack with A on top and C at the
 * bottom, whether they are added before or after attaching.
 */
package shared.media.player.receiver.cover;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Covers by key. A cover added later lies beneath the earlier ones (the gesture cover, added last,
 * gets the touches the controls above it leave).
 */
public class DefaultCoverManager implements CoverManager {

    private final Map<String, BaseCover> covers = new LinkedHashMap<>();
    private final GroupValue groupValue = new GroupValue((key, value) -> {
        // Iterates a copy, so a cover may add or remove covers from inside its update callback.
        for (BaseCover cover : new ArrayList<>(covers.values())) {
            cover.onValueUpdate(key, value);
        }
    });
    private ViewGroup coverLayer;

    @Override
    public void addCover(String key, BaseCover cover) {
        // Reusing a key replaces the old cover and takes its view out of the layer first.
        removeCover(key);
        covers.put(key, cover);
        cover.setGroupValue(groupValue);
        if (coverLayer != null) {
            addView(cover);
        }
    }

    @Override
    public void removeCover(String key) {
        BaseCover cover = covers.remove(key);
        if (cover != null) {
            detach(cover.getView());
        }
    }

    @Override
    public GroupValue getGroupValue() {
        return groupValue;
    }

    @Override
    public void attachTo(ViewGroup coverLayer) {
        this.coverLayer = coverLayer;
        for (BaseCover cover : covers.values()) {
            addView(cover);
        }
    }

    @Override
    public void dispatchState(int state) {
        for (BaseCover cover : new ArrayList<>(covers.values())) {
            cover.onPlayerState(state);
        }
    }

    private void addView(BaseCover cover) {
        View view = cover.getView();
        // Skips a view that is already in this layer. Otherwise the view is detached from any
        // other parent first, since a view that has a parent cannot be added elsewhere.
        if (view.getParent() != coverLayer) {
            detach(view);
            coverLayer.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
