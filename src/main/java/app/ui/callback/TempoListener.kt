package app.ui.callback

/**
 * Receives tempo changes one value at a time, so an implementer may see a new speed before the
 * matching pitch.
 */
interface TempoListener {
    fun onSpeedChanged(speed: Float)
    /**
     * Either call may arrive alone, so keep the last value of the other.
     */
    fun onPitchChanged(pitch: Float)
}
