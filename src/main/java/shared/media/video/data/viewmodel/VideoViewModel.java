/*
 * Loads the device's videos from MediaStore on the shared single database thread and posts them to
 * LiveData. The results are a flat list in videoSort order and a folder map whose keys follow
 * folderSort and whose lists follow folderVideoSort. The sort strings must be set before
 * loadVideos for them to apply; setVideoSort reloads by itself once a list exists. Deletes and
 * saves are queued on the same thread, so they run one after another in call order. Each delete
 * returns a fresh LiveData that the caller observes for its single result.
 */
package shared.media.video.data.viewmodel;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shared.media.video.data.executor.DbExecutor;
import shared.media.video.data.model.entity.VideoItem;
import shared.media.video.data.model.entity.VideoRecord;

/**
 * The device's videos from MediaStore, as one list (video order) and grouped by folder (folder
 * order, and its own order inside each folder); deletes videos and stores play progress. The work
 * runs on {@link DbExecutor}'s thread and results are posted.
 */
public class VideoViewModel extends AndroidViewModel {

    /**
     * The Cursor reads in query use indexes 0 to 4 in this column order, so reordering this array
     * means changing those reads.
     */
    private static final String[] PROJECTION = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

    private final MutableLiveData<List<VideoItem>> videos = new MutableLiveData<>();
    private final MutableLiveData<Map<String, List<VideoItem>>> folders = new MutableLiveData<>();
    private final MutableLiveData<String> screenshotPath = new MutableLiveData<>();
    private final DbExecutor executor = new DbExecutor();

    /**
     * These are passed as MediaStore sort orders; while one is null, the provider's default order
     * is used.
     */
    private String videoSort;
    private String folderSort;
    private String folderVideoSort;

    public VideoViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<VideoItem>> getVideos() {
        return videos;
    }

    /** Folder path to its videos, in folder order. */
    public LiveData<Map<String, List<VideoItem>>> getFolders() {
        return folders;
    }

    public LiveData<String> getScreenshotPath() {
        return screenshotPath;
    }

    /** A new order for the video list; a list already loaded is loaded again in it. */
    public void setVideoSort(String sort) {
        videoSort = sort;
        // Before the first load, the order is only stored, to be used when loadVideos runs.
        if (videos.getValue() != null) {
            loadVideos();
        }
    }

    public void setSortOrders(String folderSort, String folderVideoSort) {
        this.folderSort = folderSort;
        this.folderVideoSort = folderVideoSort;
    }

    public void loadVideos() {
        executor.getExecutor().execute(() -> {
            // This runs three separate queries. The first only fixes the folder order: rows
            // /a/x.mp4, /b/y.mp4 and /a/z.mp4 give keys /a then /b, and a video with no path gets
            // the null key.
            Map<String, List<VideoItem>> byFolder = new LinkedHashMap<>();
            for (VideoItem item : query(folderSort)) {
                byFolder.put(item.getFolder(), new ArrayList<>());
            }
            for (VideoItem item : query(folderVideoSort)) {
                List<VideoItem> list = byFolder.get(item.getFolder());
                // A video whose folder did not appear in the first query, such as one added in
                // between, is left out of the map.
                if (list != null) {
                    list.add(item);
                }
            }
            // postValue delivers on the main thread, and only the latest value reaches observers
            // if several are posted before delivery.
            folders.postValue(byFolder);
            videos.postValue(query(videoSort));
        });
    }

    private List<VideoItem> query(String sort) {
        List<VideoItem> list = new ArrayList<>();
        ContentResolver resolver = getApplication().getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, sort)) {
            while (cursor != null && cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.setId(cursor.getLong(0));
                item.setName(cursor.getString(1));
                item.setPath(cursor.getString(2));
                item.setDuration(cursor.getLong(3));
                item.setSize(cursor.getLong(4));
                list.add(item);
            }
        }
        return list;
    }

    /** Removes a library video from MediaStore (and so from the device); posts whether it went. */
    public LiveData<Boolean> deleteVideo(VideoItem item) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // Matches by file path rather than id, and reports true when at least one row was removed.
        executor.getExecutor().execute(() -> result.postValue(getApplication().getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + " = ?",
                new String[]{item.getPath()}) > 0));
        return result;
    }

    /** Removes a hidden video's file and its record; posts whether the file went. */
    public LiveData<Boolean> deleteHiddenVideo(VideoItem item) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        executor.getExecutor().execute(() -> {
            boolean deleted = new File(item.getPath()).delete();
            // The record is dropped only when the file is gone, so a failed file delete leaves the
            // record in place.
            if (deleted) {
                MediaDatabase.getInstance(getApplication()).recordDao().delete(item);
            }
            result.postValue(deleted);
        });
        return result;
    }

    public void saveVideos(VideoItem[] items) {
        executor.getExecutor().execute(() -> {
            for (VideoItem item : items) {
                MediaDatabase.getInstance(getApplication()).videoDao().update(item);
            }
        });
    }

    public void saveRecords(VideoRecord[] records) {
        executor.getExecutor().execute(() -> MediaDatabase.getInstance(getApplication()).recordDao().insert(records));
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;

        public Factory(Application application) {
            this.application = application;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Returns a VideoViewModel whatever class is requested, relying on the unchecked cast.
            return (T) new VideoViewModel(application);
        }
    }
}
