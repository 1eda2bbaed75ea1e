package reflect

/**
 * Thrown when a declaration cannot be reflected upon.
 */
class UnsupportedReflectionError(message: String) : Error(message)
