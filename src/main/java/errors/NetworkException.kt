/*
 * Distinct Exception type for network errors; the message defaults to an empty string.
 */
package errors

class NetworkException(msg: String = "") : Exception(msg)
