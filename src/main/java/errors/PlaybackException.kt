/*
 * Distinct Exception type for playback errors; the message defaults to an empty string.
 */
package errors

class PlaybackException(msg: String = "") : Exception(msg)
