/*
 * Shares a track through the system chooser. The path is looked up in the media store's external
 * audio table. A matching row is sent as an audio content uri with read permission, and a path
 * with no row is sent as plain text. The title serves as both the subject and the chooser heading.
 */
package kx.music.equalizer.player.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Sends a track to another app through the system chooser. */
public class ShareUtils {

    /**
     * Shares the file at path as audio through its media-store uri; a path the media store does
     * not know (a stream) is shared as text.
     */
    public static void share(Context context, String path, String title) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Null here means no media store row has a DATA column equal to path.
        Uri uri = mediaUri(context, path);
        if (uri != null) {
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app open the content uri without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, path);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static Uri mediaUri(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
                new String[] { path }, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst()
                    ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))
                    : null;
        } finally {
            // Closed in finally, so the cursor is released on both a hit and a miss.
            cursor.close();
        }
    }
}
