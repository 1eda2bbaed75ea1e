/*
 * Full-screen dialog, closed with dismiss, that lists equalizer presets and reports the user's
 * choice through PresetListener. The caller must call setPresets and setListener before the view
 * is built, because initView reads presets and the matched index only once. Tapping a preset
 * highlights it, hides the save button and reports its index. A long press or the save button
 * dismisses the dialog first and then calls the listener.
 */
package app.equalizer.play;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.ui.view.SearchToolbar;

import java.util.Arrays;
import java.util.List;

import app.adapter.PresetAdapter;
import app.ui.base.BaseSelectFragment;
import kx.music.equalizer.player.R;
import model.Preset;

public class PresetFragment extends BaseSelectFragment {

    private SearchToolbar toolbar;

    private RecyclerView presetList;

    private List<Preset> presets;
    private PresetAdapter adapter;
    /**
     * -1 means the current band values match no preset; this value drives both the highlighted row
     * and the save button's visibility.
     */
    private int selectedIndex = -1;
    private int[] bandValues;

    private PresetListener listener;

    public interface PresetListener {
        void onPresetSelected(int position);
        void onEditPreset(int position);
        void onSavePreset();
    }

    public static PresetFragment newInstance() {
        PresetFragment fragment = new PresetFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preset;
    }

    @Override
    public void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        presetList = view.findViewById(R.id.rv_preset);

        toolbar.setMenuBtn1(R.drawable.home_icon_save);
        // The save button is only offered when the current bands match no preset
        toolbar.setMenuBtn1Visibility(selectedIndex >= 0 ? View.GONE : View.VISIBLE);
        adapter = new PresetAdapter(getActivity());
        adapter.setPresets(presets);
        adapter.setSelectedPosition(selectedIndex);
        presetList.setAdapter(adapter);

        setupListeners();
    }

    private void setupListeners() {
        toolbar.setOnToolbarListener(new SearchToolbar.SearchToolbarListener() {
            @Override
            public void onMenu1Click(View view) {
                // dismiss runs before the callback, so the listener acts after this dialog has
                // already been asked to close.
                dismiss();
                if (listener != null) {
                    listener.onSavePreset();
                }
            }

            @Override
            public void onBackClick() {
                dismiss();
            }
        });

        adapter.setOnPresetActionListener(new PresetAdapter.OnPresetActionListener() {
            @Override
            public void onPresetClick(int position) {
                adapter.setSelectedPosition(position);
                // After any pick, the save button stays hidden for as long as this view exists.
                toolbar.setMenuBtn1Visibility(View.GONE);
                if (listener != null) {
                    listener.onPresetSelected(position);
                }
            }

            @Override
            public void onPresetLongClick(int position) {
                dismiss();
                if (listener != null) {
                    listener.onEditPreset(position);
                }
            }
        });
    }

    /**
     * Keeps the list as given and selects the first preset whose band levels equal values.
     * Arrays.equals requires the same length and the same element at each index, and it treats two
     * null arrays as equal. Example: {300, 0, -200} matches a preset with {300, 0, -200} but not
     * one with {300, 0, -200, 0}. A null list returns early and leaves the earlier presets and
     * index untouched.
     */
    public void setPresets(List<Preset> presets, int[] values) {
        if (presets == null) return;
        this.presets = presets;
        this.bandValues = values;
        selectedIndex = -1;

        for (int i = 0; i < presets.size(); i++) {
            if (Arrays.equals(bandValues, presets.get(i).getBandLevels())) {
                selectedIndex = i;
                break;
            }
        }
    }


    public void setListener(PresetListener listener) {
        this.listener = listener;
    }
}
