/*
 * Copies a file's bytes to another file, or writes a string as UTF-8 to a path, creating the
 * target's parent folders first. IO failures are logged through Logger and never thrown, so
 * callers cannot tell success from failure.
 */
package app.lyric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import kx.music.equalizer.player.util.Logger;

/** File helpers of the lyric binder: copy a file, write a text; missing folders are made. */
public class LyricFiles {

    /**
     * Streams through an 8192-byte buffer until read returns no more bytes; an existing target is
     * overwritten, not appended to.
     */
    public static void copyFile(File from, File to) {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.logError("LyricFiles", "cannot copy " + from + ": " + e);
        }
    }

    public static void writeText(String path, String text) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The whole text is encoded to UTF-8 at once; FileOutputStream without append
            // truncates any earlier content.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.logError("LyricFiles", "cannot write " + path + ": " + e);
        }
    }
}
