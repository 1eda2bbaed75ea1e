/*
 * Distinct Exception type for download errors; the message defaults to an empty string.
 */
package errors

class DownloadException(msg: String = "") : Exception(msg)
