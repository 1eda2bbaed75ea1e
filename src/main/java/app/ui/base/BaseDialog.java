package app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import app.util.KeyboardUtil;

/**
 * The other version's small dialogs: the layout of getLayoutId(), set up by initViews. A dialog
 * with a text field names it with setEditText: the keyboard opens with the dialog and closes with
 * it.
 */
public abstract class BaseDialog extends Dialog {

    private EditText editText;

    public BaseDialog(Context context) {
        super(context);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(view);
        initViews(view);
    }

    protected void setEnabledWithAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        // A disabled view is drawn at 40% opacity.
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    protected void setEditText(EditText editText) {
        this.editText = editText;
        editText.requestFocus();
        // The field takes focus first, so the keyboard opens for it when the window shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void dismiss() {
        if (editText != null) {
            // Hide the keyboard before super.dismiss, while the field is still attached to the
            // window.
            KeyboardUtil.hideKeyboard(editText);
        }
        super.dismiss();
    }
}
