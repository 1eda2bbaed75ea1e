package kx.music.equalizer.player.view;

/** Sends one repeat of a held RepeatingImageView, then comes back after its interval. */
class RepeatRunnable implements Runnable {

    private final RepeatingImageView view;

    RepeatRunnable(RepeatingImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.dispatchRepeat(false);
        // The chain stops once the view is no longer pressed. intervalMillis is the delay between
        // repeats.
        if (view.isPressed()) {
            view.postDelayed(this, view.intervalMillis);
        }
    }
}
