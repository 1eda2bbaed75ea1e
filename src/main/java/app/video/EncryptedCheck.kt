/*
 * Decides how to open the encrypted area. Without a password it first shows a confirm dialog with
 * a password prompt; with one it launches the encrypted activity at once.
 */
package app.video

import android.text.TextUtils
import app.dialog.DialogHelper
import app.videolibrary.R

internal fun VideoFragment.runEncryptedCheck(position: Int, pwd: String?) {
    // Null counts as empty here too.
    if (TextUtils.isEmpty(pwd)) {
        val title = requireContext().getString(R.string.encrypt_password_prompt)
        DialogHelper.showConfirmDialog(null, title, parentFragmentManager, EncryptDialogCallback(this, position))
    } else {
        encryptLauncher?.launch(requireActivity(), ShowEncryptActivityAction(this, position))
    }
}
