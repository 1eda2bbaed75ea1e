/*
 * Passes the name entered in the rename dialog to the fragment, along with the item and its list
 * position.
 */
package app.video

import app.dialog.DialogCallback
import app.entity.VideoItem

class RenameResultCallback(
    private val fragment: VideoFragment,
    private val item: VideoItem,
    private val position: Int,
) : DialogCallback<String> {
    override fun onResult(result: String) {
        fragment.applyRename(item, result, position)
    }
}
