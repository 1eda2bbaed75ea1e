/*
 * Keeps the library's sort choices in memory in one shared instance backed by LibraryStore. load
 * must run before the getters, which otherwise return null. Each setter updates the cached value
 * and saves it in the same call, so the cache and the store stay in step.
 */
package app.player;

import android.content.Context;

import app.store.LibraryStore;

public class LibraryPrefs {
    private static LibraryPrefs instance;

    private String albumSort;
    private String artistSort;
    private String folderSort;
    private String playlistSort;
    private String songSort;

    /**
     * Creates the instance on first use; its values stay null until load is called.
     */
    public static LibraryPrefs getInstance() {
        if (instance == null) {
            synchronized (LibraryPrefs.class) {
                instance = new LibraryPrefs();
            }
        }
        return instance;
    }

    /**
     * The folder sort has no setter or getter here; it is only read, and changes only on the next
     * load.
     */
    public void load(Context context) {
        artistSort = LibraryStore.getArtistSort(context);
        albumSort = LibraryStore.getAlbumSort(context);
        songSort = LibraryStore.getSongSort(context);
        folderSort = LibraryStore.getFolderSort(context);
        playlistSort = LibraryStore.getPlaylistSort(context);
    }

    /**
     * Write-through: later getSongSort calls see the new value without another load.
     */
    public void setSongSort(Context context, String sort) {
        songSort = sort;
        LibraryStore.saveSongSort(context, sort);
    }

    public void setAlbumSort(Context context, String sort) {
        albumSort = sort;
        LibraryStore.saveAlbumSort(context, sort);
    }

    public void setPlaylistSort(Context context, String sort) {
        playlistSort = sort;
        LibraryStore.savePlaylistSort(context, sort);
    }

    public void setArtistSort(Context context, String sort) {
        artistSort = sort;
        LibraryStore.saveArtistSort(context, sort);
    }

    public String getSongSort() {
        return songSort;
    }

    public String getAlbumSort() {
        return albumSort;
    }

    public String getPlaylistSort() {
        return playlistSort;
    }

    public String getArtistSort() {
        return artistSort;
    }
}
