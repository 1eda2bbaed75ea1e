/*
 * Distinct Exception type for parse errors; the message defaults to an empty string.
 */
package errors

class ParseException(msg: String = "") : Exception(msg)
