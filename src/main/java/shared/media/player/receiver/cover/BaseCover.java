package shared.media.player.receiver.cover;

import android.content.Context;
import android.view.View;

/**
 * A layer drawn over the video (controls, loading, error, gestures). It hears the player's states
 * and the cover group's shared values.
 */
public abstract class BaseCover {

    protected final Context context;
    private final View view;
    private GroupValue groupValue;

    public BaseCover(Context context) {
        this.context = context;
        // Called from the constructor, before subclass fields are set, so onCreateCoverView must
        // not use them.
        view = onCreateCoverView(context);
    }

    protected abstract View onCreateCoverView(Context context);

    public View getView() {
        return view;
    }

    /**
     * Null until a manager adds the cover.
     */
    protected GroupValue getGroupValue() {
        return groupValue;
    }

    void setGroupValue(GroupValue groupValue) {
        this.groupValue = groupValue;
    }

    protected void setCoverVisible(boolean visible) {
        // GONE, not INVISIBLE, so a hidden cover takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A state from {@link shared.media.player.event.PlayerStateListener}. */
    public void onPlayerState(int state) {
    }

    public void onValueUpdate(String key, Object value) {
    }
}
