/*
 * Formats millisecond positions as elapsed-time text, choosing a pattern with hours only for media
 * of an hour or more.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeFormatUtils {
    fun formatTime(timeMs: Long, pattern: String): String {
        val date = Date(timeMs)
        val format = SimpleDateFormat(pattern, Locale.US)
        // GMT keeps the local offset out, so 65000 ms formats as 01:05 and not as a wall-clock
        // time.
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format.format(date)
    }

    fun getTimePattern(timeMs: Long): String {
        // For example, 3600000 ms gives HH:mm:ss and 3599000 ms gives mm:ss.
        return if (timeMs / 1000 >= 3600) "HH:mm:ss" else "mm:ss"
    }
}
