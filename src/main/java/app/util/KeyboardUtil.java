/*
 * Shows or hides the soft keyboard through the input method manager, which is looked up from the
 * given view's context.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Opens and closes the soft keyboard. */
public class KeyboardUtil {

    public static void showKeyboard(EditText editText) {
        // The input method shows the keyboard for the focused view, so the field takes focus
        // first.
        editText.requestFocus();
        input(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        input(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager input(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
