/*
 * Shows a full-width drop-down list of centred text rows, one for each integer in the
 * scan_filter_times resource array, each labelled in seconds. Tapping a row hands its value to the
 * registered listener and closes the popup; with no listener set, the tap only closes it.
 */
package popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import display.DisplayUtils
import musicbase.R

/** The scan's choice of the shortest length kept, one row per time in R.array.scan_filter_times. */
class FilterTimePopupWindow(context: Context) : PopupWindow(context) {

    interface OnTimeSelectListener {
        fun onTimeSelected(timeInSeconds: Int)
    }

    private var listener: OnTimeSelectListener? = null

    init {
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        for (time in context.resources.getIntArray(R.array.scan_filter_times)) {
            list.addView(createRow(context, time))
        }
        contentView = list
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable together with outside-touchable, so a touch outside the list dismisses the
        // popup.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.scan_popup_background)))
    }

    @SuppressLint("SetTextI18n")
    private fun createRow(context: Context, time: Int): TextView {
        val row = TextView(context)
        // A value of 30 reads as "30s"; the text is built by hand rather than from a string
        // resource, hence the lint suppression above.
        row.text = "${time}s"
        row.gravity = Gravity.CENTER
        row.textSize = 16f
        row.setTextColor(ContextCompat.getColor(context, R.color.scan_text))
        val padding = DisplayUtils.dp2px(context, 14)
        row.setPadding(0, padding, 0, padding)
        row.setOnClickListener {
            // The listener is read at click time, so setOnTimeSelectListener may be called after
            // the rows are built.
            listener?.onTimeSelected(time)
            dismiss()
        }
        return row
    }

    fun setOnTimeSelectListener(listener: OnTimeSelectListener) {
        this.listener = listener
    }
}
