package app.index;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import model.Album;
import model.Album2;
import model.FolderItem;
import model.Song2;

/**
 * The letter index of the library lists: an item's letter is the first letter of the name its
 * list is sorted by ('#' for anything else).
 */
public class LetterIndexHelper {

    /** The letter of a song, artist (Album2), album or folder under the list's sort. */
    public static char getLetter(Object item, String sort) {
        String name;
        if (item instanceof Song2) {
            // Any sort other than "artist" uses the title.
            name = "artist".equals(sort) ? ((Song2) item).getArtist() : ((Song2) item).getTitle();
        } else if (item instanceof Album2) {
            // Album2 always uses its name, whatever the sort.
            name = ((Album2) item).getName();
        } else if (item instanceof Album) {
            name = "artist".equals(sort) ? ((Album) item).getArtist() : ((Album) item).getName();
        } else {
            // Items must be one of the four types; anything else is cast to FolderItem and throws
            // ClassCastException.
            name = ((FolderItem) item).getFolderName();
        }
        // Only the first char counts: "abba" gives 'A', while "9 Lives" or "Éclair" give '#'.
        char letter = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return letter >= 'A' && letter <= 'Z' ? letter : '#';
    }

    /** The letters of the list, each once, in list order. */
    public static List<Character> getLetterList(List<?> items, String sort) {
        List<Character> letters = new ArrayList<>();
        for (Object item : items) {
            char letter = getLetter(item, sort);
            // A linear scan, but the list holds at most 27 letters, A to Z and '#'.
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        return letters;
    }

    /** The first item with the letter, or -1. */
    public static int findPosition(List<?> items, char letter, String sort) {
        for (int i = 0; i < items.size(); i++) {
            // sort must be the one getLetterList used, or the letters will not match.
            if (getLetter(items.get(i), sort) == letter) {
                return i;
            }
        }
        return -1;
    }

    public static int getFirstVisiblePosition(RecyclerView recyclerView) {
        // The list must use a LinearLayoutManager, otherwise this cast throws.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** Puts the item at the top of the list; -1 does nothing. */
    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        if (position >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }
}
