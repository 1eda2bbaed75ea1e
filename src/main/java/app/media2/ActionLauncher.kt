/*
 * Starts an activity through an implicit intent that carries only the given action, and prints and
 * swallows any exception the launch throws.
 */
package app.media2

import android.app.Activity
import android.content.Intent

object ActionLauncher {
    fun startAction(activity: Activity, action: String?) {
        try {
            val intent = Intent()
            intent.action = action
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
