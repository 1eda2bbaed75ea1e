package kx.music.equalizer.player.visualizer;

/** One capture of waveform data from the Visualizer: unsigned 8-bit samples. */
public class WaveformData {

    public final byte[] bytes;

    /**
     * Stores the given array itself; renderers read bytes directly.
     */
    public WaveformData(byte[] bytes) {
        this.bytes = bytes;
    }
}
