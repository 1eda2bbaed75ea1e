/*
 * Reloads the fragment's list from the library view model's videos and ignores the list passed in.
 */
package app.video

import android.os.Parcelable

internal class VideoLibraryRefreshCallback(
    private val fragment: VideoFragment,
) : Function1<List<Parcelable>, Unit> {

    override fun invoke(videos: List<Parcelable>) {
        fragment.refreshVideoList(fragment.videoLibraryViewModel.getVideos())
    }
}
