/*
 * When the dialog returns the OK string id, hands an EncryptActivityAction to the fragment's
 * encrypt launcher. Nothing happens if the launcher is null.
 */
package app.video

import app.dialog.DialogCallback

class EncryptDialogCallback(
    private val fragment: VideoFragment,
    private val position: Int,
) : DialogCallback<Int> {
    override fun onResult(result: Int) {
        if (result == android.R.string.ok) {
            fragment.encryptLauncher?.launch(
                fragment.requireActivity(),
                EncryptActivityAction(fragment, position)
            )
        }
    }
}
