/*
 * Lays a blank view over the picture and feeds every touch on it to a GestureDetector. A confirmed
 * single tap flips the shared "controller_hidden" value, which ControllerCover turns into showing
 * or hiding itself. A double tap toggles play and pause on the player unless the shared
 * "is_locked" value is set.
 */
package com.fenvaro.video.ui.widget.player.cover;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.video.ui.widget.player.PlayerManager;

import shared.media.player.receiver.cover.BaseCover;

/** Takes touches on the picture: a tap shows or hides the controller, a double tap plays or pauses. */
public class GestureCover extends BaseCover {

    public GestureCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        View view = new View(context);
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture;
                // returning false here would lose every tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed waits out the double-tap timeout, so a double tap never
                // also toggles the controller.
                getGroupValue().put("controller_hidden", !getGroupValue().getBoolean("controller_hidden"));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getGroupValue().getBoolean("is_locked")) {
                    // While locked, double taps are ignored, but single taps still show or hide
                    // the controller.
                    return false;
                }
                PlayerManager player = PlayerManager.get(context);
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.resume();
                }
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        return view;
    }
}
