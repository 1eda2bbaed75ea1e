/*
 * Runs when the ad shown from the single-song menu's crop item completes: it pauses any playback,
 * then opens the crop screen for that menu's song, read through the listener it was built with.
 */
package app.menus;

import app.player.AdShowHelper;

import features.BroadcastActions;

import app.playback.control.PlaybackController;

class SingleSongCropCallback implements AdShowHelper.AdCallback {
    final SingleSongMenuListener outer;

    SingleSongCropCallback(SingleSongMenuListener out) {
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
