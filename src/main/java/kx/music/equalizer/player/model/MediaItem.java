package kx.music.equalizer.player.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** An album row: its MediaStore album id, title, artist line and track count; under an artist it is a child row (type 1). */
public class MediaItem implements MultiItemEntity {

    private final long id;
    private final String title;
    private final String subtitle;
    /**
     * The artist whose group this album sits in; ArtistGroup passes its own id.
     */
    private final long artistId;
    /**
     * Not final, so ArtistGroup.addTrack can count each further track of the album.
     */
    private int trackCount;

    public MediaItem(long id, String title, String subtitle, long artistId, int trackCount) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.artistId = artistId;
        this.trackCount = trackCount;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getArtistId() {
        return artistId;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void addTrack() {
        trackCount++;
    }

    @Override
    public int getItemType() {
        // Type 1 is the child row under an artist; ArtistGroup itself is type 0.
        return 1;
    }
}
