package kx.music.equalizer.player.visualizer;

/**
 * One capture of FFT data from the Visualizer: bytes 0 and 1 are the DC and the last real part,
 * then real and imaginary parts of each frequency follow in pairs.
 */
public class FftData {

    public final byte[] bytes;

    public FftData(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The magnitude of frequency k (1 .. bytes.length / 2 - 1). */
    float magnitude(int k) {
        // Bytes are signed, so each part is -128 to 127 and the magnitude is at most about 181.
        byte rfk = bytes[2 * k];
        byte ifk = bytes[2 * k + 1];
        return (float) Math.hypot(rfk, ifk);
    }
}
