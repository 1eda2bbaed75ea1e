package app.locator;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Stand-in for the maker's MV player library's hand-off (not served): there is no MV player, so
 * its live data never delivers and an MV list observed on it is never opened.
 */
public class ServiceHolder {

    private final MutableLiveData<Object> liveData = new MutableLiveData<>();

    public LiveData<Object> getLiveData() {
        return liveData;
    }
}
