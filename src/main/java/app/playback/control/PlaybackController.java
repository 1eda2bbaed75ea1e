/*
 * Static entry points that forward playback commands to the running MusicService instance and read
 * queue state from PlayQueueHolder. Each command checks for the service instance and does nothing
 * when there is none. Playing at an index, shuffling and skipping each build a new PlayQueue over
 * a song list and hand it to the service. skipTrack picks the target index from the repeat mode
 * and the current position.
 */
package app.playback.control;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenvaro.musicplayer8.service.MusicService;

import app.menus.PlayQueueHolder;
import app.player.PlayerSettings;
import model.Song2;
import store.PlaylistStore;
import queue.PlayQueue;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.R;

/**
 * 音频播放控制器
 */
public class PlaybackController {

    public static void playAt(int index) {
        // Replays the holder's own song list; when the holder has no list, playList receives null
        // and clears the queue.
        playList(getQueue(), index);
    }

    /**
     * 播放歌曲列表
     * @param songs
     * @param index
     */
    public static void playList(List<Song2> songs, int index) {

        if (songs != null && songs.size() > 0) {
            // The start index is passed through without a range check here.
            PlayQueue queue = new PlayQueue(songs, index);

            if (MusicService.getInstance() != null) {
                MusicService.getInstance().setPlaylist(queue, true);
            }
        } else {
            // A null or empty list clears the service's queue rather than leaving the old one.
            clearQueue();
        }
    }

    /**
     * 清空队列
     */
    public static void clearQueue() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().setPlaylist(null, false);
        }
    }

    /**
     * 随机播放
     * @param files
     */
    public static void playShuffled(List<Song2> files) {

        if (files != null && files.size() > 0) {
            // nextInt returns a value from 0 to size minus 1, so any song can come first. A null
            // or empty list does nothing here, unlike playList, which clears.
            int index = new Random().nextInt(files.size());

            PlayQueue queue = new PlayQueue(files, index);
            if (MusicService.getInstance() != null) {
                MusicService.getInstance().setPlaylist(queue, true);
            }
        }
    }

    public static void seekTo(int pos) {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().seekTo(pos);
        }
    }

    /**
     * 加入到队列
     * @param file
     */
    public static void enqueue(Song2 file) {
        List<Song2> files = new ArrayList<>();

        files.add(file);

        enqueueAll(files);
    }

    /**
     * 加入到播放列表
     * @param files
     */
    public static void enqueueAll(List<Song2> files) {
        // When a queue list exists, the songs are appended to the holder's list in place and the
        // service is not called. Only when there is no list is a new queue made, starting at index
        // 0.
        List<Song2> currentQueue = getQueue();
        if (currentQueue != null) {
            currentQueue.addAll(files);
        } else if (files != null && files.size() > 0) {
            PlayQueue queue = new PlayQueue(files, 0);
            if (MusicService.getInstance() != null) {
                // Passes false, as clearQueue does, unlike the true passed by playList and
                // playShuffled.
                MusicService.getInstance().setPlaylist(queue, false);
            }

        }
    }

    /**
     * 当前正在播放的歌曲
     * @return song
     */
    public static Song2 getCurrentSong() {
        return PlayQueueHolder.getInstance().getCurrentSong();
    }

    /**
     * 获取 循环模式
     * @return
     */
    public static int getRepeatMode() {
        return PlayerSettings.getInstance().playMode;
    }

    /**
     * 获取 正在播放这列表
     * @return
     */
    public static List<Song2> getQueue() {
        return PlayQueueHolder.getInstance().getSongs();
    }

    /**
     * 当前播放的索引
     * @return
     */
    public static int getPlayPosition() {
        return PlayQueueHolder.getInstance().getPosition();
    }

    /**
     * 播放音乐 或者 恢复播放
     */
    public static void resume() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().resumePlayback();
        }
    }

    /**
     * 点击播放暂停
     */
    public static void togglePlayPause() {
        if (MusicService.getInstance() != null) {
            // With no queue in the holder, the service is asked to reload a playlist instead of
            // toggling.
            if (PlayQueueHolder.getInstance().getQueue() == null) {
                MusicService.getInstance().reloadPlaylist();
            } else {
                if (MusicService.getInstance().isPlaying()) {
                    MusicService.getInstance().pausePlayback();
                } else {
                    MusicService.getInstance().resumePlayback();
                }
            }
        }
    }

    /**
     * 是否正在播放
     * @return
     */
    public static boolean isPlaying() {
        // False when no service is running.
        return MusicService.getInstance() != null && MusicService.getInstance().isPlaying();
    }

    public static void addToFavorite() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addToFavorite();
        }
    }

    public static void togglePlayMode() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().togglePlayMode();
        }
    }

    /**
     * 点击上一首、下一首
     * @param isSkipNext
     * @return
     */
    public static boolean skipTrack(boolean isSkipNext) {
        PlayQueue queue = PlayQueueHolder.getInstance().getQueue();
        if (queue == null) {
            return false;
        }
        if (queue.getSongs() == null || queue.getSongs().size() <= 0) {
            return false;
        }

        // Repeat mode 3 ignores the direction and restarts at a random index of the current songs,
        // which may be the same song.
        if (getRepeatMode() == 3) {
            playShuffled(queue.getSongs());
        } // 点击的是下一首
        else if (isSkipNext) {
            // With five songs at position 4, next wraps to index 0 in repeat mode 1; in any other
            // mode it shows the last-song toast and returns false. Previous at position 0 likewise
            // wraps to index 4 or shows the first-song toast.
            if (queue.getPosition() < queue.getSongs().size() - 1) {
                PlaybackController.playAt(queue.getPosition() + 1);
            } else {
                // 非循环模式下到达列表末尾时提示
                if (getRepeatMode() != 1) {
                    ToastUtil.show(MyApplication.getInstance(), R.string.last_music);
                    return false;
                }
                PlaybackController.playAt(0);
            }
        } // 点击的是上一首
        else {
            if (queue.getPosition() > 0) {
                PlaybackController.playAt(queue.getPosition() - 1);
            } else {
                // 非循环模式下到达列表开头时提示
                if (getRepeatMode() != 1) {
                    ToastUtil.show(MyApplication.getInstance(), R.string.first_music);
                    return false;
                }
                PlaybackController.playAt(queue.getSongs().size() - 1);
            }
        }
        // True means a new track was requested; false covers an empty queue and a stop at either
        // end.
        return true;
    }

    /**
     * 启动 Activity
     * @param context
     * @param launchActivity
     */
    public static void launchActivity(Context context, Class<?> launchActivity) {
        Intent intent = new Intent(context, launchActivity);
        // NEW_TASK lets the activity start from a non-Activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces
            // its extras. FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later
            // require.
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            // 普通启动
            try {
                // The direct start is tried only after CanceledException; other exceptions from
                // creating or sending the PendingIntent are not caught.
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 当前播放音乐是否在收藏夹里面
     * @param context
     * @return
     */
    public static boolean isFavorite(Context context) {

        Song2 file = getCurrentSong();

        if (file != null) {
            // Membership is looked up by song id in PlaylistStore.
            return PlaylistStore.isFavorite(context, file.getId());
        }

        // No current song counts as not a favourite.
        return false;
    }
}
