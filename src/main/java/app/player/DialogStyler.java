package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.res.Colors;
import app.res.Styles;

public class DialogStyler {
    /**
     * The dialog must be shown before getButton returns its buttons and the window attributes
     * apply.
     */
    public static void showStyledDialog(Context context, AlertDialog dialog) {
        dialog.show();
        // -1 and -2 are the positive and negative buttons.
        Button positiveButton = dialog.getButton(-1);
        Resources resources = context.getResources();
        int buttonColor = Colors.dialog_button;
        positiveButton.setTextColor(resources.getColor(buttonColor));
        dialog.getButton(-2).setTextColor(context.getResources().getColor(buttonColor));
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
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
