/*
 * With no password, encrypts the item directly; with one, shows the encrypted hint. Null counts as
 * empty.
 */
package app.video

import android.text.TextUtils
import app.entity.VideoItem

internal fun VideoFragment.runEncryptAction(item: VideoItem, position: Int, pwd: String?) {
    if (TextUtils.isEmpty(pwd)) {
        encryptItem(item, position)
    } else {
        showEncryptedHint(item)
    }
}
