package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import util.ViewUtils;

/**
 * The other version's screen base: inflates getLayoutId(), hands the view to initView, and sends
 * the clicks of the views given to setClickListeners to onViewClick with the view's id.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public void onViewClick(View view, int id) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so subclasses can find children and call setClickListeners in
        // initView.
        initView(view);
    }

    protected void setClickListeners(View... views) {
        for (View view : views) {
            // Null entries are skipped, so views missing from a layout can be passed as they are.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves every view; subclasses tell them apart by id.
        onViewClick(view, view.getId());
    }

    /** Dark or light status bar icons, for a screen that has no toolbar of its own. */
    protected void updateStatusBar(boolean darkStatusBar) {
        // Null once detached; the status bar is then left unchanged.
        if (getActivity() != null) {
            ViewUtils.setStatusBarStyle(getActivity(), darkStatusBar);
        }
    }
}
