/*
 * Shows dialogs in the app's style: createDialogBuilder builds an AlertDialog with the app's
 * dialog theme, and showStyledDialog shows it, tints both of its buttons and widens its window.
 */
package app.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.res.Colors;
import app.res.Styles;

public class DialogStyler {
    public static void showStyledDialog(Context context, AlertDialog dialog) {
        // Showing comes first because the buttons and the window are set up when the dialog is
        // shown; before that, getButton can return null.
        dialog.show();
        // Both a positive and a negative button must be set, or setTextColor fails on null.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Resources resources = context.getResources();
        int buttonColor = Colors.dialog_button;
        positiveButton.setTextColor(resources.getColor(buttonColor));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(buttonColor));
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Dialog takes 85% of the screen width
        int dialogWidth = (int) (windowManager.getDefaultDisplay().getWidth() * 0.85d);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = dialogWidth;
            dialog.getWindow().setAttributes(attributes);
        }
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context, Styles.dialog_theme);
    }
}
