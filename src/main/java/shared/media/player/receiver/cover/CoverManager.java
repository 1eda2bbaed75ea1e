package shared.media.player.receiver.cover;

import android.view.ViewGroup;

/** The covers over one player, by key, and the values they share. */
public interface CoverManager {

    /**
     * A key already in use replaces its cover.
     */
    void addCover(String key, BaseCover cover);

    void removeCover(String key);

    GroupValue getGroupValue();

    /** Puts the covers' views into the player's cover layer (and covers added later too). */
    void attachTo(ViewGroup coverLayer);

    /** Passes a player state to every cover. */
    void dispatchState(int state);
}
