package kx.music.equalizer.player;

/** AlbumArtUtils under the older name that some screens use. */
public class MusicUtils extends AlbumArtUtils {
}
