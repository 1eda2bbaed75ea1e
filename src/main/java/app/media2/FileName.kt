/*
 * Returns the text after the last platform path separator, or an empty string when the path has
 * none.
 */
package app.media2

import java.io.File

fun extractFileName(filePath: String): String {
    if (filePath.isEmpty()) {
        return ""
    }
    val separator = File.separator
    val lastInd = filePath.lastIndexOf(separator)
    var fileName = ""
    if (lastInd != -1){
        fileName = filePath.substring(lastInd + 1)
    }

    return fileName
}
