/*
 * Turns an .lrc file into LyricLine objects sorted by start time. Each line is read as UTF-8 and
 * its leading time tags are matched one after another; every tag yields its own LyricLine carrying
 * the same text.
 */
package app.lyric;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.LyricLine;
import kx.music.equalizer.player.util.Logger;

/**
 * Reads an .lrc file into its timed lines, by time. A line may carry several time tags
 * ([mm:ss.xx]); tags without a time ([ti:...], [ar:...]) and lines without a tag are skipped.
 */
public class LyricParser {

    /**
     * Minutes take 1 to 3 digits and seconds 1 or 2; the fraction after '.' or ':' is optional.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    public static List<LyricLine> parse(String path) {
        List<LyricLine> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIME.matcher(line);
                List<Long> times = new ArrayList<>();
                int textStart = 0;
                // Only tags packed together from the line start count, because each match must
                // begin where the previous one ended; "[00:12.30][01:05]Hi" gives 12300 ms and
                // 65000 ms with text "Hi". A line with no leading tag leaves times empty and adds
                // nothing.
                while (matcher.find() && matcher.start() == textStart) {
                    long ms = Long.parseLong(matcher.group(1)) * 60_000 + Long.parseLong(matcher.group(2)) * 1000;
                    String fraction = matcher.group(3);
                    if (fraction != null) {
                        // [00:01.5] is 500 ms, [00:01.05] 50 ms, [00:01.005] 5 ms
                        ms += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                    }
                    times.add(ms);
                    textStart = matcher.end();
                }
                String text = line.substring(textStart).trim();
                for (long time : times) {
                    lines.add(new LyricLine(time, text));
                }
            }
        } catch (IOException e) {
            // On a read error the lines read so far are still sorted and returned, so a broken
            // file gives a partial or empty list rather than null.
            Logger.logError("LyricParser", "cannot read " + path + ": " + e);
        }
        // Collections.sort is stable, so lines with equal times keep their file order.
        Collections.sort(lines, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        return lines;
    }
}
