package kx.music.equalizer.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of MusicService, as the screens that bind it call it. The service runs in
 * the program's own process, so the binder is handed over as is.
 */
public interface MusicPlayer extends IInterface {

    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    /** Stops playback and the service. */
    void exit() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    /** Seeks to a position in ms and returns it. */
    long seek(long pos) throws RemoteException;

    /** The playing position in ms. */
    long position() throws RemoteException;

    /** The current track's duration in ms. */
    long duration() throws RemoteException;

    String getPath() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    String getAlbumName() throws RemoteException;

    long getAlbumId() throws RemoteException;

    long getAudioId() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    int getRepeatMode() throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    /** Plays a file path or a stream URL. */
    void openFile(String path) throws RemoteException;

    abstract class Stub extends Binder implements MusicPlayer {

        /**
         * Must be the same string in attachInterface and queryLocalInterface, or asInterface finds
         * nothing.
         */
        private static final String DESCRIPTOR = "kx.music.equalizer.player.MusicPlayer";

        protected Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface in the same
            // process returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static MusicPlayer asInterface(IBinder binder) {
            // There is no proxy. A binder from another process answers queryLocalInterface with
            // null, so callers would get null.
            return binder == null ? null : (MusicPlayer) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder because the object is used in-process.
            return this;
        }
    }
}
