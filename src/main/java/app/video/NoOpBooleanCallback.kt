/*
 * Completion callback that ignores its boolean result; the delete confirmation passes it.
 */
package app.video

internal object NoOpBooleanCallback : Function1<Boolean, Unit> {
    override fun invoke(deleted: Boolean) {
    }
}
