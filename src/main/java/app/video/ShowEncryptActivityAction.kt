/*
 * Deferred action that opens EncryptActivity for the stored position. It is launched directly when
 * a password already exists.
 */
package app.video

import com.fenvaro.videolibrary.ui.encrypted.EncryptActivity

internal class ShowEncryptActivityAction(
    private val fragment: VideoFragment,
    private val position: Int,
) : Function0<Unit> {
    override fun invoke() {
        EncryptActivity.start(fragment.requireContext(), position, false)
    }
}
