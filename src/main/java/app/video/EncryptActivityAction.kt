/*
 * Deferred action that opens EncryptActivity for the stored position. EncryptDialogCallback hands
 * it to the encrypt launcher.
 */
package app.video

import com.fenvaro.videolibrary.ui.encrypted.EncryptActivity

internal class EncryptActivityAction(
    private val fragment: VideoFragment,
    private val position: Int,
) : Function0<Unit> {
    override fun invoke() {
        EncryptActivity.start(fragment.requireContext(), position, false)
    }
}
