package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/** A dialog screen built on a view binding: createBinding makes it, initView sets it up. */
public abstract class BindingDialogFragment<B extends BindingDialogFragment.Binding> extends DialogFragment {

    /** A layout's views, looked up once. */
    public interface Binding {
        View getRoot();
    }

    protected B binding;

    public abstract B createBinding(LayoutInflater inflater, ViewGroup container);

    protected abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is made anew each time the view is created; initView runs after, so it can
        // use it.
        binding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
}
