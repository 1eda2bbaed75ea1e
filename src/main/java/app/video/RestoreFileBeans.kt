/*
 * Restores the fragment's FileBeans from saved state under the key mFileBeans. With no bundle or
 * no list, the current beans stay.
 */
package app.video

import android.os.Bundle
import app.file.FileBean

internal fun VideoFragment.restoreFileBeans(savedState: Bundle?) {
    savedState?.getParcelableArrayList<FileBean>("mFileBeans")?.let {
        fileBeans.clear()
        fileBeans.addAll(it)
    }
}
