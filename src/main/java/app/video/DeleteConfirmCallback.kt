/*
 * On positive confirmation, deletes the given files, then updates the fragment's view model,
 * selection and list, and finally finishes its action mode.
 */
package app.video

import android.content.DialogInterface
import app.dialog.DialogCallback
import app.entity.VideoItem
import app.fileops.MediaFileManager

class DeleteConfirmCallback(
    private val fragment: VideoFragment,
    private val paths: List<String>,
    private val items: List<VideoItem>,
) : DialogCallback<Int> {
    override fun onResult(result: Int) {
        if (result == DialogInterface.BUTTON_POSITIVE) {
            val context = fragment.requireContext()
            // The no-op callback ignores the deletion outcome, so the steps below run whatever it
            // is.
            MediaFileManager.deleteFiles(context, paths, NoOpBooleanCallback)
            fragment.videoStoreViewModel.removeVideos(items)
            fragment.selectedItems = items.toList()
            fragment.updateSelection(items.toList())
            fragment.removeItems(0, items.toList())
            fragment.actionMode?.c()
        }
    }
}
