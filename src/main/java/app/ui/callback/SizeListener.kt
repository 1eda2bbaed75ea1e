package app.ui.callback

/**
 * Receives size changes one axis at a time, so an implementer may see a new width before the
 * matching height.
 */
interface SizeListener {
    fun onWidthChanged(width: Float)
    fun onHeightChanged(height: Float)
}
