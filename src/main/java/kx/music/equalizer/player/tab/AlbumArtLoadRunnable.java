package kx.music.equalizer.player.tab;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.MyApplication;

/** Loads the album's artwork and hands it to the handler, which makes the backdrop from it. */
class AlbumArtLoadRunnable implements Runnable {

    private final MainTabActivity.AlbumArtHandler handler;
    private final long albumId;
    private final long musicId;

    AlbumArtLoadRunnable(MainTabActivity.AlbumArtHandler handler, long albumId, long musicId) {
        this.handler = handler;
        this.albumId = albumId;
        this.musicId = musicId;
    }

    @Override
    public void run() {
        // getArtwork takes the music id first, and applyAlbumArt the album id first; both ids go
        // back with the artwork.
        handler.applyAlbumArt(AlbumArtUtils.getArtwork(MyApplication.getInstance(), musicId, albumId), albumId, musicId);
    }
}
