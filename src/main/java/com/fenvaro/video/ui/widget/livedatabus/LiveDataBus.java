/*
 * Keeps one shared MutableLiveData per string key in a process-wide map, made on first request and
 * kept for good. Screens that ask for the same key get the same object.
 */
package com.fenvaro.video.ui.widget.livedatabus;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/** Named channels between screens: one MutableLiveData per key, made on first use. */
public final class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        MutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            channels.put(key, channel);
        }
        // The double cast is needed because Java does not allow a direct cast from
        // MutableLiveData<Object> to MutableLiveData<T>.
        return (MutableLiveData<T>) (MutableLiveData<?>) channel;
    }

    /**
     * Private, so INSTANCE stays the only bus.
     */
    private LiveDataBus() {
    }
}
