/*
 * Detects device shakes from the accelerometer through one shared detector. start registers a
 * sensor listener once and stores a ShakeListener that supplies the sensitivity and an on/off
 * switch. Each sampled reading compares the total acceleration with the previous sample, and a
 * large enough rise calls onShake. stop unregisters the listener and drops the shared instance.
 */
package app.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class ShakeDetector {
    private static ShakeDetector instance;
    private ShakeListener listener;
    private SensorManager sensorManager;
    private long lastShakeTime = 0;
    /**
     * Magnitude of the previous sampled reading; it starts at 0, so the first sample's rise is its
     * full magnitude, about 9.8 at rest because of gravity.
     */
    private double lastAcceleration;
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (ShakeDetector.this.listener == null || !ShakeDetector.this.listener.isEnabled()) {
                return;
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // At most one check per second
            if (elapsedRealtime - ShakeDetector.this.lastShakeTime > 1000) {
                ShakeDetector.this.lastShakeTime = elapsedRealtime;
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                double acceleration = Math.sqrt(x * x + y * y + z * z);
                double rise = acceleration - ShakeDetector.this.lastAcceleration;
                ShakeDetector.this.lastAcceleration = acceleration;
                // Example: sensitivity 100 gives (200 - 100) / 10.0 = 10.0, so the magnitude must
                // rise by more than 10 between samples; a higher sensitivity lowers this
                // threshold.
                if (rise > (200 - ShakeDetector.this.listener.getSensitivity()) / 10.0f) {
                    ShakeDetector.this.listener.onShake();
                }
            }
        }
    };

    public interface ShakeListener {
        int getSensitivity();

        boolean isEnabled();

        void onShake();
    }

    public static ShakeDetector getInstance() {
        if (instance == null) {
            synchronized (ShakeDetector.class) {
                instance = new ShakeDetector();
            }
        }
        return instance;
    }

    public void stop() {
        SensorManager sensorManager = this.sensorManager;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this.sensorListener);
        }
        // The next getInstance builds a new detector; this object keeps its sensorManager, so
        // calling start on it again would not register.
        instance = null;
    }

    public void start(Context context, ShakeListener shakeListener) {
        this.listener = shakeListener;
        // Registers only once; a later start just swaps the listener.
        if (this.sensorManager == null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this.sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }
}
