package style

import android.app.Activity
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import androidx.core.view.WindowInsetsControllerCompat

object StyleHelper {

    /**
     * Colours the window and status bar with the primary background and the navigation bar with
     * the secondary one; the bars' icons are dark in day mode and light in night mode.
     */
    @JvmStatic
    fun applyStyle(activity: Activity, mode: Int, primaryColor: Int, secondaryColor: Int) {
        val window = activity.window
        window.setBackgroundDrawable(ColorDrawable(primaryColor))
        window.statusBarColor = primaryColor
        window.navigationBarColor = secondaryColor
        // Anything but UI_MODE_NIGHT_YES, including undefined, counts as day.
        val light = mode != Configuration.UI_MODE_NIGHT_YES
        WindowInsetsControllerCompat(window, window.decorView).apply {
            // Light appearance gives dark icons, which suit the day colours.
            isAppearanceLightStatusBars = light
            isAppearanceLightNavigationBars = light
        }
    }
}
