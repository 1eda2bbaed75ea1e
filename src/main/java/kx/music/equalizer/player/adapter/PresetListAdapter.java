/*
 * Shows a list of EqualizerPreset objects in an AdapterView, one preset_list_item row per preset
 * holding its name. The list is fixed at construction, and a null list shows no rows.
 */
package kx.music.equalizer.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import common.audio.equalizer.model.EqualizerPreset;
import kx.music.equalizer.player.R;

/** The preset list of the preset popup: one row with the name of each preset. */
public class PresetListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<EqualizerPreset> presets;

    public PresetListAdapter(Context context, List<EqualizerPreset> presets) {
        // The inflater is made once from the given context and reused for every row.
        this.inflater = LayoutInflater.from(context);
        this.presets = presets;
    }

    @Override
    public int getCount() {
        return presets == null ? 0 : presets.size();
    }

    @Override
    public EqualizerPreset getItem(int position) {
        return presets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.preset_list_item, parent, false);
        ((TextView) view.findViewById(R.id.preset_name)).setText(getItem(position).getName());
        return view;
    }
}
