/*
 * When the result equals the cancel string resource id, cancels the current FileOperationManager
 * operation.
 */
package app.video

import app.dialog.DialogCallback
import app.fileops.FileOperationManager

class DismissDialogCallback : DialogCallback<Int> {
    override fun onResult(result: Int) {
        if (result == android.R.string.cancel) {
            FileOperationManager.cancelOperation()
        }
    }
}
