/*
 * A TextureView base that renders on its own thread: once the surface texture is available it
 * wraps it in a Surface, records a full-size rect and starts a thread that sleeps frameDelay ms
 * per loop. On each pass where the drawing flag is set, the thread locks a canvas, clears it to
 * transparent and hands it to the subclass's drawContent. setDrawing lets subclasses switch frames
 * on and off. When the surface is destroyed, the loop flag is cleared and the thread joined before
 * the Surface is released. A main-looper handler lets subclasses post delayed work through
 * schedule and cancel, and everything pending is dropped on detach.
 */
package com.fenvaro.visualizerlibrary.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.lang.ref.WeakReference;

abstract public class BaseVisualizerView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {
  private Surface surface;
  private Rect surfaceRect;
  /**
   * Milliseconds slept before each frame check, so at most about one frame per 10 ms; the render
   * thread reads it on every pass.
   */
  public int frameDelay = 10;
  /**
   * Volatile so the render thread sees the stop written on the main thread in
   * onSurfaceTextureDestroyed.
   */
  private volatile boolean running = true;
  private Thread renderThread;
  /**
   * When false the loop keeps waking but skips lockCanvas entirely.
   */
  private boolean drawing = true;
  private RefreshHandler handler;

  public BaseVisualizerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void drawFrame() {
    Canvas canvas = null;

    try {
      // Locks the rect captured at availability and renewed on each size change.
      canvas = surface.lockCanvas(surfaceRect);
      // Wipes the locked area to fully transparent so drawContent always starts from an empty,
      // see-through frame.
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      drawContent(canvas);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Posts only if the lock succeeded; exceptions from locking or drawing are printed and the
      // loop carries on.
      if (canvas != null) surface.unlockCanvasAndPost(canvas);
    }
  }

  /**
   * Removing before posting keeps at most one pending instance of the runnable, so repeated calls
   * push it later instead of stacking.
   */
  protected void schedule(Runnable runnable, long time) {
    if (handler != null) {
      handler.removeCallbacks(runnable);
      handler.postDelayed(runnable, time);
    }
  }

  protected void cancel(Runnable runnable) {
    if (handler != null) handler.removeCallbacks(runnable);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // A null token removes every pending callback and message, so scheduled runnables never run
    // after detach.
    if (handler != null) handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    surface = new Surface(surfaceTexture);
    surfaceRect = new Rect(0, 0, width, height);
    // Reset so a surface recreated after a destroy starts a fresh loop.
    running = true;
    renderThread = new Thread(this);
    renderThread.start();
  }

  @Override
  public void run() {
    while (running) {
      try {
        Thread.sleep(frameDelay);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (drawing) {
        drawFrame();
      }
    }
  }

  public BaseVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setSurfaceTextureListener(this);
    // Non-opaque so content behind the view shows through the cleared pixels.
    setOpaque(false);
    this.handler = new RefreshHandler(this);
    // Runs inside the base constructor, before subclass field initializers are applied, so
    // overrides must not rely on them.
    readAttributes(context, attrs);
  }

  abstract protected void drawContent(Canvas canvas);

  abstract protected void readAttributes(Context context, AttributeSet attrs);

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    running = false;
    // Waits for the render thread's last frame, then releases the Surface; returning true lets
    // the TextureView release the SurfaceTexture.
    try {
      // Blocks the main thread until the current sleep and any in-progress frame finish.
      renderThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    this.surface.release();
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    // The next drawFrame locks the new rect.
    surfaceRect = new Rect(0, 0, width, height);
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {

  }

  protected void setDrawing(boolean drawing) {
    this.drawing = drawing;
  }

  /**
   * Runs on the main looper and holds the view only weakly.
   */
  private static class RefreshHandler extends Handler {
    private WeakReference<BaseVisualizerView> viewRef;

    public RefreshHandler(BaseVisualizerView view) {
      super(Looper.getMainLooper());
      this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      BaseVisualizerView view = viewRef.get();
    }
  }
}
