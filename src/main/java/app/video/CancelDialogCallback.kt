/*
 * When the result equals the cancel string resource id, cancels the running FileOperationManager
 * task.
 */
package app.video

import app.dialog.DialogCallback
import app.fileops.FileOperationManager

class CancelDialogCallback : DialogCallback<Int> {
    override fun onResult(result: Int) {
        if (result == android.R.string.cancel) {
            FileOperationManager.cancelTask()
        }
    }
}
