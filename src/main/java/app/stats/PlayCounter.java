package app.stats;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the plays of each song: one row per song id with its play count and the time of its
 * last play, in the database "play_count.db". The recently played list is read from here.
 */
public class PlayCounter extends SQLiteOpenHelper {

    /**
     * One row per song id; song_id is the primary key, so a song never has two rows.
     */
    private static final String TABLE = "play_count";

    public PlayCounter(Context context) {
        super(context.getApplicationContext(), "play_count.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (song_id INTEGER PRIMARY KEY, play_count INTEGER NOT NULL,"
                + " last_played INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** One more play of the song, now. */
    public void addPlay(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Both statements read ?1 as the time and ?2 as the song id, so the order of args must
            // stay as it is.
            Object[] args = {System.currentTimeMillis(), songId};
            // This makes a row at count 0 only when the song has none. The UPDATE below then
            // always finds one row, so a first play ends at 1.
            db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (song_id, play_count, last_played) VALUES (?2, 0, ?1)", args);
            db.execSQL("UPDATE " + TABLE + " SET play_count = play_count + 1, last_played = ?1 WHERE song_id = ?2", args);
        } finally {
            // Each call opens the database and closes it when done, even when a statement throws.
            close();
        }
    }

    /** The ids of the songs played, the last played first. */
    public List<Long> getRecentIds(int limit) {
        List<Long> ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // In SQLite a negative LIMIT means no limit, and 0 gives an empty list.
        try (Cursor cursor = db.rawQuery("SELECT song_id FROM " + TABLE + " ORDER BY last_played DESC LIMIT ?",
                new String[]{String.valueOf(limit)})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            close();
        }
        return ids;
    }

    /** Forgets a deleted song's plays. */
    public void remove(long songId) {
        try {
            getWritableDatabase().delete(TABLE, "song_id = ?", new String[]{String.valueOf(songId)});
        } finally {
            close();
        }
    }
}
