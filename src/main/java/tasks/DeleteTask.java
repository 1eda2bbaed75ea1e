package tasks;

import java.util.List;

/** Deleting songs from the device: the listener hears of each song, then of the end. */
public class DeleteTask {

    /**
     * Calls come per song first, then one end call: failure, or success with the deleted ids.
     */
    public interface DeleteListener {
        void onSongDeleted(int deleted, int total, long deletedSongId);

        void onDeleteFailed();

        void onDeleteSuccess(List<Long> deletedIds);
    }
}
