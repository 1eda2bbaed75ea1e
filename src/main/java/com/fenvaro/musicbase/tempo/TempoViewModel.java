/*
 * Holds speed and pitch as live data, so the dialog's views can observe and change them. Factory
 * carries the starting values, because this view model's constructor takes arguments that the
 * default provider cannot supply.
 */
package com.fenvaro.musicbase.tempo;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** The speed and pitch the tempo dialog shows, starting at the saved ones. */
public class TempoViewModel extends ViewModel {

    private final MutableLiveData<Float> speed;
    private final MutableLiveData<Float> pitch;

    /**
     * Package-private, so code in other packages creates it through Factory.
     */
    TempoViewModel(float speed, float pitch) {
        this.speed = new MutableLiveData<>(speed);
        this.pitch = new MutableLiveData<>(pitch);
    }

    public MutableLiveData<Float> getSpeed() {
        return speed;
    }

    public MutableLiveData<Float> getPitch() {
        return pitch;
    }

    public static class Factory implements ViewModelProvider.Factory {

        private final float speed;
        private final float pitch;

        public Factory(float speed, float pitch) {
            this.speed = speed;
            this.pitch = pitch;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // The requested class is not checked: the factory always builds a TempoViewModel, so
            // the unchecked cast holds only when that class or one of its supertypes is asked for.
            return (T) new TempoViewModel(speed, pitch);
        }
    }
}
