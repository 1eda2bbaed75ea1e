package shared.media.video.data.model.entity;

/** A hidden video's entry in the player's own record table (hidden videos are not in MediaStore). */
public class VideoRecord extends VideoItem {

    /**
     * Every field is copied, including the id, play count, position and progress.
     */
    public VideoRecord(VideoItem item) {
        super(item);
    }
}
