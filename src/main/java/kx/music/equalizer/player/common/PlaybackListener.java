package kx.music.equalizer.player.common;

import kx.music.equalizer.player.AlbumArtUtils;

/** A bulk selection screen that takes the main screen's bulk buttons while it is shown. */
public interface PlaybackListener extends AlbumArtUtils.BulkActionListener {
}
