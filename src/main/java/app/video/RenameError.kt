/*
 * Handles a failed rename. On Android 10 and later, a RecoverableSecurityException becomes a
 * system permission request through recoverableLauncher. In every other case a rename-failed toast
 * is shown.
 */
package app.video

import android.app.RecoverableSecurityException
import android.os.Build
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import app.videolibrary.R

internal fun VideoFragment.handleRenameError(exception: Exception) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // RecoverableSecurityException exists only from API 29, so this check must stay inside the
        // version guard.
        if (exception is RecoverableSecurityException) {
            try {
                val intentSender = exception.userAction.actionIntent.intentSender
                recoverableLauncher.launch(IntentSenderRequest.Builder(intentSender).build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(requireContext(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
        }
    } else {
        Toast.makeText(requireContext(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
    }
}
