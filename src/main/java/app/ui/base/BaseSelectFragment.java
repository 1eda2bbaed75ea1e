package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import kx.music.equalizer.player.R;

/**
 * The other version's dialog-screen base: inflates getLayoutId(), hands the view to initView and
 * sends the clicks of the views given to setClickListeners to onViewClick. A full-screen one
 * covers the screen with its own toolbar.
 */
public abstract class BaseSelectFragment extends DialogFragment implements View.OnClickListener {

    public abstract int getLayoutId();

    public abstract void initView(View view);

    /**
     * By default clicks do nothing; subclasses override this to handle them.
     */
    public void onViewClick(View view, int id) {
    }

    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, hence onCreate. Full screen
        // uses STYLE_NORMAL with AppTheme; otherwise theme 0 keeps the default.
        setStyle(isFullScreen() ? STYLE_NORMAL : STYLE_NO_TITLE, isFullScreen() ? R.style.AppTheme : 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the view to container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected void setClickListeners(View... views) {
        for (View view : views) {
            // Null views are skipped, so views missing from a layout can be passed as they are.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        onViewClick(view, view.getId());
    }
}
