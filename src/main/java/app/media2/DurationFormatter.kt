/*
 * Turns millisecond durations and byte counts into short display strings formatted with the
 * default locale.
 */
@file:JvmName("DurationFormatter")

package app.media2

import java.util.Formatter
import java.util.Locale

fun formatDuration(durationMs: Long): String {
    // Zero, negative values and anything from a full day (86,400,000 ms) upward all show as 00:00.
    if (durationMs <= 0 || durationMs >= (24 * 60 * 60 * 1000)) {
        return "00:00"
    } else {
        val totalSeconds = durationMs / 1000
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        // Hours are not wrapped, but the check above keeps them under 24. For example, 3,725,000
        // ms gives 1:02:05, and 65,000 ms gives 01:05.
        val hours = totalSeconds / 3600
        val formatBuilder = StringBuilder()
        val formatter = Formatter(formatBuilder, Locale.getDefault())
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }
}

/** A file size for display, e.g. 3.5 MB. */
fun formatSize(sizeBytes: Long): String {
    if (sizeBytes < 1024) {
        return "$sizeBytes B"
    }
    val units = arrayOf("KB", "MB", "GB", "TB")
    var value = sizeBytes / 1024.0
    var unit = 0
    // Divides by 1024 at each step and stops at TB, so larger sizes show as large TB values. For
    // example, 1,572,864 bytes becomes 1536 KB and then 1.5 MB.
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.getDefault(), "%.1f %s", value, units[unit])
}
