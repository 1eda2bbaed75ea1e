package kx.music.equalizer.player.visualizer;

import android.media.audiofx.Visualizer;

/** Passes each capture of the linked Visualizer to the VisualizerView, which redraws. */
class CaptureListener implements Visualizer.OnDataCaptureListener {

    private final VisualizerView view;

    CaptureListener(VisualizerView view) {
        this.view = view;
    }

    /**
     * Both callbacks only hand the bytes on. The sampling rate is not used.
     */
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        view.setWaveformData(bytes);
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        view.setFftData(bytes);
    }
}
