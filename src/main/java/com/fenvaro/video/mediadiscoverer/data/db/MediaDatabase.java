/*
 * Keeps per-video play state in a SQLite file with two tables of the same columns, keyed by path.
 * The video table holds library videos and the record table holds hidden ones. One helper, made on
 * first use, serves both DAOs. Each write goes through replace, which overwrites any row with the
 * same path.
 */
package com.fenvaro.video.mediadiscoverer.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import shared.media.video.data.model.entity.VideoItem;
import shared.media.video.data.model.entity.VideoRecord;

/**
 * The video player's own database: what it remembers of each played video (play count, last
 * position, progress), and the records of hidden videos, which MediaStore does not hold.
 */
public class MediaDatabase extends SQLiteOpenHelper {

    private static MediaDatabase instance;

    /**
     * The application context keeps the singleton from holding on to an activity.
     */
    public static synchronized MediaDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new MediaDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /** Closes the open connection; the next use opens it again. */
    public static synchronized void release() {
        if (instance != null) {
            instance.close();
        }
    }

    private MediaDatabase(Context context) {
        // Version 1 with an empty onUpgrade: a schema change here would need a new version and
        // upgrade steps.
        super(context, "video_media.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, so each table holds at most one row per file.
        String columns = " (path TEXT PRIMARY KEY, name TEXT, duration INTEGER, play_count INTEGER,"
                + " last_position INTEGER, progress INTEGER)";
        db.execSQL("CREATE TABLE video" + columns);
        db.execSQL("CREATE TABLE record" + columns);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The DAOs hold no state of their own, so a new one per call is enough.
     */
    public VideoDao videoDao() {
        return new VideoDao();
    }

    public RecordDao recordDao() {
        return new RecordDao();
    }

    private void replace(String table, VideoItem item) {
        ContentValues values = new ContentValues();
        values.put("path", item.getPath());
        values.put("name", item.getName());
        values.put("duration", item.getDuration());
        values.put("play_count", item.getPlayCount());
        values.put("last_position", item.getLastPosition());
        values.put("progress", item.getProgress());
        // CONFLICT_REPLACE deletes any row with this path and inserts the new one, so every column
        // comes from the item, not just the changed ones.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Play state of library videos, keyed by path. */
    public class VideoDao {
        public void update(VideoItem item) {
            replace("video", item);
        }
    }

    /** Hidden videos, keyed by path. */
    public class RecordDao {
        /**
         * Each record is written by its own insert, without a transaction; a failure partway
         * leaves the earlier rows written.
         */
        public void insert(VideoRecord[] records) {
            for (VideoRecord record : records) {
                replace("record", record);
            }
        }

        /**
         * Returns the number of rows removed, which is 0 or 1 because path is unique.
         */
        public int delete(VideoItem item) {
            return getWritableDatabase().delete("record", "path = ?", new String[]{item.getPath()});
        }
    }
}
