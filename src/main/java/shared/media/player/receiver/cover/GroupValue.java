package shared.media.player.receiver.cover;

import java.util.HashMap;
import java.util.Map;

/** Values the covers of one group share (playing, muted, landscape...); each put is told to them. */
public class GroupValue {

    public interface OnValueUpdateListener {
        void onValueUpdate(String key, Object value);
    }

    private final Map<String, Object> values = new HashMap<>();
    private final OnValueUpdateListener listener;

    public GroupValue(OnValueUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The value is stored before the listener hears of it, so a listener reading it back sees the
     * new value. A put of an unchanged value is told again.
     */
    public void put(String key, Object value) {
        values.put(key, value);
        listener.onValueUpdate(key, value);
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        // A missing key or a non-Boolean value reads as false.
        return value instanceof Boolean && (Boolean) value;
    }
}
