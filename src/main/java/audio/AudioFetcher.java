/*
 * Captures FFT frames of an audio session with a platform Visualizer and passes each one to a
 * callback. start replaces any earlier capture, pause and resume turn it off and on, and stop
 * releases it.
 */
package audio;

import android.media.audiofx.Visualizer;

/** The FFT of a playing audio session, from the platform Visualizer, handed on as it is captured. */
public class AudioFetcher {

    public interface Callback {
        void onData(byte[] fft);

        void onFailed();
    }

    private Visualizer visualizer;

    public void start(int audioSession, Callback callback) {
        // Releases any earlier visualizer, so only one instance is held at a time.
        stop();
        try {
            visualizer = new Visualizer(audioSession);
            // Index 1 of the range is the largest capture size.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Waveform capture is off and FFT capture is on, so only onFftDataCapture fires, at
            // half the maximum capture rate.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    callback.onData(fft);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // no record permission, or the session is gone
            stop();
            // Releases a half-built visualizer before reporting the failure.
            callback.onFailed();
        }
    }

    public void stop() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    public void pause() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    public void resume() {
        if (visualizer != null) {
            visualizer.setEnabled(true);
        }
    }
}
