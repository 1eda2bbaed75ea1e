/*
 * Selection rules for the video list. Multiple selection is allowed, but some positions and item
 * ids are refused.
 */
package app.video

import androidx.recyclerview.widget.RecyclerView
import app.entity.VideoItem
import app.selection.ItemSelectionTracker

class SelectionPredicate : ItemSelectionTracker.Predicate<VideoItem>() {
    override fun canSelectMultiple(): Boolean = true

    /**
     * NO_POSITION (-1) and Int.MAX_VALUE are refused whatever nextState is, so items there can be
     * neither selected nor deselected.
     */
    override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean =
        position != RecyclerView.NO_POSITION && position != Int.MAX_VALUE

    // Items with the placeholder ids -1 and -999 can never be selected.
    override fun canSetStateForKey(key: VideoItem, nextState: Boolean): Boolean =
        key.id != -1L && key.id != -999L
}
