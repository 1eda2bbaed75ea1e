/*
 * Completion callback for the ad shown from SongMenuListener's crop item: it pauses running
 * playback, then opens the crop screen with that listener's song id, path and title.
 */
package app.menus;

import app.player.AdShowHelper;

import features.BroadcastActions;

import app.playback.control.PlaybackController;

class SongCropCallback implements AdShowHelper.AdCallback {
    final SongMenuListener outer;

    SongCropCallback(SongMenuListener out) {
        this.outer = out;
    }

    @Override
    public void onComplete() {
        // Stop playback before cropping
        if (PlaybackController.isPlaying()) {
            // Checking isPlaying first means the toggle is skipped when nothing is playing.
            PlaybackController.togglePlayPause();
        }
        BroadcastActions.openCrop(outer.activity, outer.song.getId(), outer.song.getPath(), outer.song.getTitle());
    }
}
