/*
 * Inflates dialog_ab_cycle and looks up each of its views by id once, in the private constructor,
 * keeping them in public final fields. The dialog code then reaches the views through these fields
 * and never looks them up again. A field is null when the layout has no view with that id, because
 * that is what findViewById returns.
 */
package abcycle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import abcycle.AbProgressView;
import kx.music.equalizer.player.R;

/** The views of layout dialog_ab_cycle. */
public class DialogAbCycleBinding {

    private final View root;
    public final LinearLayout layoutContent;
    public final LinearLayout layoutPoints;
    public final TextView tvPointA;
    public final TextView tvPointB;
    public final TextView tvCurrentTime;
    public final TextView tvDuration;
    public final SeekBar seekBar;
    public final ImageView btnPointA;
    public final ImageView btnPointB;
    public final ImageView btnClose;
    public final ImageView btnClear;
    public final AbProgressView abProgressView;

    private DialogAbCycleBinding(View root) {
        this.root = root;
        layoutContent = root.findViewById(R.id.layoutContent);
        layoutPoints = root.findViewById(R.id.layoutPoints);
        tvPointA = root.findViewById(R.id.tvPointA);
        tvPointB = root.findViewById(R.id.tvPointB);
        tvCurrentTime = root.findViewById(R.id.tvCurrentTime);
        tvDuration = root.findViewById(R.id.tvDuration);
        seekBar = root.findViewById(R.id.seekBar);
        btnPointA = root.findViewById(R.id.btnPointA);
        btnPointB = root.findViewById(R.id.btnPointB);
        btnClose = root.findViewById(R.id.btnClose);
        btnClear = root.findViewById(R.id.btnClear);
        abProgressView = root.findViewById(R.id.abProgressView);
    }

    /**
     * When attach is true and a parent is given, LayoutInflater returns the parent rather than the
     * layout's own root, so getRoot then gives the parent; the lookups still work because
     * findViewById searches the parent's whole tree.
     */
    public static DialogAbCycleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new DialogAbCycleBinding(inflater.inflate(R.layout.dialog_ab_cycle, parent, attach));
    }

    public View getRoot() {
        return root;
    }
}
