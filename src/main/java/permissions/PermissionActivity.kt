/*
 * Base activity that styles itself when created. After super.onCreate it calls StyleHelper with
 * the mode resolved by ThemeUtils and the primary and secondary background colors.
 */
package permissions

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import resources.R
import style.StyleHelper
import theme.ThemeUtils

open class PermissionActivity : AppCompatActivity() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        StyleHelper.applyStyle(
            this,
            ThemeUtils.resolveMode(this),
            ContextCompat.getColor(this, R.color.primary_background),
            ContextCompat.getColor(this, R.color.secondary_background)
        )
    }
}
