/*
 * Passes file-operation events for one item rename at a known list position to the fragment.
 * RENAME success and error events are posted to the main thread. There the fragment applies the
 * new names or handles the failure. Events for other operations are ignored.
 */
package app.video

import android.app.PendingIntent
import app.entity.VideoItem
import app.file.FileBean
import app.listener.FileOperationListener
import app.operation.FileOperation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class RenameListener(
    private val fragment: VideoFragment,
    private val item: VideoItem,
    private val position: Int,
) : FileOperationListener {
    override fun onOperateSuccess(operation: FileOperation, fileBeans: List<FileBean>) {
        if (operation == FileOperation.RENAME) {
            // Runs on the main thread because the fragment updates views and shows toasts.
            MainScope().launch(Dispatchers.Main) {
                fragment.applyRenameSuccess(fileBeans, item, position)
            }
        }
    }

    override fun onOperateError(
        operation: FileOperation,
        exception: Exception,
        intent: PendingIntent?,
        list: List<FileBean>?,
    ) {
        if (operation == FileOperation.RENAME) {
            MainScope().launch(Dispatchers.Main) {
                fragment.handleRenameError(exception)
            }
        }
    }

    /**
     * Start events need no reaction.
     */
    override fun onOperateStart(operation: FileOperation, fileBeans: List<FileBean>) = Unit
}
