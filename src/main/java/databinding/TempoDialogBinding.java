/*
 * Looks up the views of the tempo dialog layout once, right after inflating it, and keeps them in
 * final fields, so the dialog code reads them directly instead of searching the tree again.
 * getRoot hands the inflated view to BindingDialogFragment.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaro.musicbase.tempo.TempoSeekBar;

import base.BindingDialogFragment;
import kx.music.equalizer.player.R;

/** The views of layout tempo_dialog. */
public class TempoDialogBinding implements BindingDialogFragment.Binding {

    private final View root;
    public final View contentLayout;
    public final View btnClose;
    public final TextView speedText;
    public final TextView pitchText;
    public final TempoSeekBar speedSeekBar;
    public final TempoSeekBar pitchSeekBar;

    private TempoDialogBinding(View root) {
        this.root = root;
        contentLayout = root.findViewById(R.id.contentLayout);
        btnClose = root.findViewById(R.id.btnClose);
        speedText = root.findViewById(R.id.speedText);
        pitchText = root.findViewById(R.id.pitchText);
        speedSeekBar = root.findViewById(R.id.speedSeekBar);
        pitchSeekBar = root.findViewById(R.id.pitchSeekBar);
    }

    /**
     * With attach true, LayoutInflater returns parent rather than the new layout, so root and
     * getRoot are then the parent; the lookups still find the views inside it.
     */
    public static TempoDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new TempoDialogBinding(inflater.inflate(R.layout.tempo_dialog, parent, attach));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
