/*
 * Implements PlaybackHooks by turning video-list requests into entries in the music playback queue
 * and by passing ad and event calls on to helpers. enqueue converts each item of an
 * MvListActivityBuilder into a Song2 with media type 7 and records its play position. It then
 * resets the seek, stores the builder's pending seek and starts the list at its start index.
 * updateQueue acts only while the current song has type 7: it removes or retitles the queue
 * entries that match the given MvItem ids and publishes the edited queue through PlayQueueHolder.
 * Banner, interstitial and path-reporting calls go straight to the ad and logging helpers.
 */
package musicplayer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.text.TextUtils
import android.view.ViewGroup
import app.player.AdShowHelper
import com.fenvaro.promotion.ads.helper.AdsHelper
import com.fenvaro.videoplayer.VideoPlayerActivity
import events.EventLogger
import app.menus.PlayQueueHolder
import hooks.PlaybackHooks
import mv.MvListActivityBuilder
import mvdata.MvItem
import app.playback.control.PlaybackController
import queue.PlayQueue
import settings.AppSettings
import songs.Song2
import app.media3.PlayerHolder

class PlayerBridge : PlaybackHooks {

    override fun enqueue(context: Context, data: Parcelable) {
        // Any other Parcelable is ignored, so nothing is queued or played.
        if (data !is MvListActivityBuilder) return

        val songList = data.videoList
        val queueSongs = mutableListOf<Song2>()
        songList.forEach { item ->
            val song = Song2().also { song ->
                song.setId(item.id)
                song.setTitle(item.title)
                song.setPath(item.path)
                song.setDuration(item.duration.toInt())
                song.setSize(item.size)
                // Items with an empty or null uriString get no Uri; only their path is set.
                if (!TextUtils.isEmpty(item.uriString)) {
                    song.setUri(Uri.parse(item.uriString))
                }

                // Saves each item's playPosition as its play record before the new queue starts.
                context?.let { c ->
                    AppSettings.savePlayRecord(c, item.id, 0, item.playPosition)
                }

                // 7 marks a queue entry that comes from the video list
                song.setMediaType(7)
                queueSongs.add(song)
            }
        }

        // Resets the position to 0 before the new list replaces the queue; the builder's own
        // seekPosition is passed separately through PlayerHolder.
        PlaybackController.seekTo(0)

        val pendingSeek = data.seekPosition
        PlayerHolder.getInstance().setPendingSeekPosition(pendingSeek)
        // startIndex indexes the converted list, which keeps the same order as videoList.
        PlaybackController.playList(queueSongs, data.startIndex)
    }

    override fun openVideoPlayer(context: Context, data: Parcelable) {
        if (data is MvListActivityBuilder) {
            VideoPlayerActivity.start(context, data)
        }
    }

    override fun updateQueue(context: Context, event: Int, operateList: List<Parcelable>, videoList: List<Parcelable>) {
        // Queue edits apply only while the current song is a video-list entry (media type 7);
        // otherwise the call does nothing.
        PlaybackController.getCurrentSong()?.takeIf {
            it.getMediaType() == 7
        }?.let { current ->
            val queue = PlaybackController.getQueueList()

            when (event) {
                0, 2 -> {
                    var shouldRestart = false

                    // Each MvItem in operateList is handled in turn, and entries that are not
                    // MvItem are skipped.
                    operateList.forEach { param ->
                        val item = param as? MvItem ?: return@forEach

                        if (current.getId() == item.id) {
                            shouldRestart = true
                        }

                        // nextIndex starts from getPlayPosition() and is shifted as entries before it
                        // are removed. Example: queue [a,b,c,d] with nextIndex 3; removing b at 1
                        // gives [a,c,d] and nextIndex 2, still d.
                        var nextIndex = PlaybackController.getPlayPosition()
                        var idx = 0

                        // The idx-- after removeAt cancels the following idx++, so the element
                        // shifted into idx is checked too. Example: removing b from [a,b,b,c]
                        // removes both copies and leaves [a,c].
                        while (idx < queue.size) {
                            if (queue[idx].getId() == item.id) {
                                if (nextIndex > idx) nextIndex--
                                queue.removeAt(idx)
                                idx--
                            }
                            idx++
                        }

                        // After each item the holder gets a new PlayQueue that wraps the same
                        // edited list with the adjusted index.
                        val newQueue = PlayQueue(queue, nextIndex)
                        PlayQueueHolder.getInstance().setQueue(newQueue)
                    }

                    // If the current song was removed, playback restarts at the index
                    // getPlayPosition() now returns.
                    if (shouldRestart) {
                        // The restart happens once, after all items are processed, even if several
                        // removed items matched the current song.
                        PlaybackController.playAt(PlaybackController.getPlayPosition())
                    }
                }

                1 -> {
                    // Event 1 renames entries: every queue song whose id matches an item takes
                    // that item's title, and queue order stays the same.
                    operateList.forEach { param ->
                        val item = param as? MvItem ?: return@forEach
                        queue.forEach { song ->
                            if (song.getId() == item.id) {
                                song.setTitle(item.title)
                            }
                        }
                    }

                    // The broadcast is sent once, after all titles have been updated.
                    context.sendBroadcast(Intent("kx.music.equalizer.player.CHANGE_MUSIC_INFO"))
                }

                else -> Unit
            }
        }
    }

    override val type: Int
        get() = 1

    override fun showInterstitial(
        activity: Activity,
        showAd: () -> Unit
    ) {
        // showAd runs only as the helper's callback, so AdShowHelper decides whether and when it
        // runs.
        AdShowHelper.show(activity) { showAd() }
    }

    override fun showBanner(activity: Activity, viewGroup: ViewGroup) {
        AdsHelper.getInstance(activity.application).showBanner(activity, viewGroup)
    }

    override fun attachAdContainer(activity: Activity, viewGroup: ViewGroup) {
    }

    override fun releaseBanner(activity: Activity, viewGroup: ViewGroup) {
        AdsHelper.getInstance(activity.application).releaseBanner(viewGroup)
    }

    override fun reportPath(activity: Activity, path: String) {
        // Each reported path is logged with the same fixed third argument.
        EventLogger.logEvent(activity, path, "MusicPlayer8")
    }

    override fun attachActivity(activity: Activity) {
    }
}
