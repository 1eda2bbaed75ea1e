/*
 * Groups one artist's tracks by album for an expandable list. addTrack counts each track and
 * builds the album children, which the expandable adapter reads through getSubItems and the
 * expanded flag.
 */
package kx.music.equalizer.player.model;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/** An artist row (type 0) that expands to the artist's albums. */
public class ArtistGroup implements MultiItemEntity, IExpandable<MediaItem> {

    private final long id;
    private final String name;
    private int trackCount;
    private final List<MediaItem> albums = new ArrayList<>();
    private boolean expanded;

    public ArtistGroup(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public int getAlbumCount() {
        return albums.size();
    }

    /** Counts a track of this artist on the album, adding the album the first time. */
    public void addTrack(long albumId, String album) {
        trackCount++;
        // A linear search by album id keeps one child per album. For tracks on albums 7, 7 and 9,
        // the artist ends with 3 tracks and children 7 (2 tracks) and 9 (1).
        for (MediaItem item : albums) {
            if (item.getId() == albumId) {
                item.addTrack();
                return;
            }
        }
        // The child takes the artist's name as its subtitle and this artist's id.
        albums.add(new MediaItem(albumId, album, name, id, 1));
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<MediaItem> getSubItems() {
        // Returns the live list, not a copy.
        return albums;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
