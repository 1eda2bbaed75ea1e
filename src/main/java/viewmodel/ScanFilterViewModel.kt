package viewmodel

import android.content.Context
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import model.Song

/** The music scan of ScanFilterMusicActivity: whether it runs, and the songs it found. */
class ScanFilterViewModel : ViewModel() {

    private val scanSongs = MutableLiveData<List<Song>>()
    private val scanState = MutableLiveData(false)

    fun getScanSongs(): LiveData<List<Song>> = scanSongs

    fun getScanState(): LiveData<Boolean> = scanState

    /**
     * A null value counts as not scanning.
     */
    fun isScanning(): Boolean = scanState.value == true

    /** Main thread only. */
    fun setScanning(scanning: Boolean) {
        // LiveData.setValue must run on the main thread. scanMusic posts its result instead.
        scanState.value = scanning
    }

    /**
     * Reads the device's music from MediaStore, leaving out tracks shorter than minSeconds, and
     * posts the songs found. Runs off the main thread.
     */
    fun scanMusic(context: Context, minSeconds: Int) {
        val songs = ArrayList<Song>()
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION
        )
        // DURATION is in milliseconds, so the argument is minSeconds * 1000 as a Long. For
        // example, 30 becomes "30000".
        val selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.DURATION + " >= ?"
        // A null cursor still posts an empty list. use() closes the cursor even if reading throws.
        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            arrayOf((minSeconds * 1000L).toString()),
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // These column indexes follow the order of the projection.
                songs.add(Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)))
            }
        }
        // postValue hands the list to the main thread. A second post before delivery replaces this
        // one.
        scanSongs.postValue(songs)
    }
}
