package theme

import android.content.Context
import android.content.res.Configuration

object ThemeUtils {

    /**
     * The theme mode the screen shows in: Configuration.UI_MODE_NIGHT_YES in dark mode, else
     * Configuration.UI_MODE_NIGHT_NO.
     */
    @JvmStatic
    fun resolveMode(context: Context): Int {
        // Only the night bits of uiMode count, so UI_MODE_NIGHT_UNDEFINED gives UI_MODE_NIGHT_NO.
        val night = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (night == Configuration.UI_MODE_NIGHT_YES) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
    }
}
