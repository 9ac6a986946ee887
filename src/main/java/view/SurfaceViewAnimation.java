/*
 * Spins an arc on a SurfaceView from a background thread. setSurfaceView must come first, because
 * startAnimation does nothing without a holder. startAnimation spawns the drawing thread, and
 * stopAnimation clears the flag and interrupts that thread. While the surface is valid, the loop
 * draws one frame about every 50 ms.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws the loading spinner of CXEDialog on its SurfaceView: an arc that turns while the animation
 * runs, drawn on a thread of its own whenever the surface is there.
 */
public class SurfaceViewAnimation implements Runnable {
    private static final long FRAME_MS = 50;
    private SurfaceHolder holder;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile boolean running = false;
    private volatile Thread thread;
    private int angle = 0;

    public void setSurfaceView(SurfaceView surfaceView, Context context) {
        // Putting the surface on top with a translucent format lets the arc show over the window
        // while the rest stays see-through. The stroke is 4 dp, scaled by screen density.
        surfaceView.setZOrderOnTop(true);
        holder = surfaceView.getHolder();
        holder.setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
    }

    public void startAnimation() {
        if (running || holder == null) {
            return;
        }
        running = true;
        thread = new Thread(this, "SurfaceViewAnimation");
        thread.start();
    }

    public void stopAnimation() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;
    }

    @Override
    public void run() {
        // Checking that this thread is still the stored one makes an old thread exit if stop and
        // start run again before it notices that running went false.
        while (running && thread == Thread.currentThread()) {
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    try {
                        drawFrame(canvas);
                    } finally {
                        // Posting in finally releases the canvas lock even if drawing throws.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void drawFrame(Canvas canvas) {
        // The surface keeps earlier pixels, so each frame first clears the previous arc. The oval
        // is inset by the stroke width so the stroke stays inside the canvas.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float inset = paint.getStrokeWidth();
        RectF oval = new RectF(inset, inset, canvas.getWidth() - inset, canvas.getHeight() - inset);
        // The 270-degree arc starts 30 degrees further on each frame, so a full turn takes 12
        // frames, about 600 ms at 50 ms each; 330 plus 30 wraps to 0.
        canvas.drawArc(oval, angle, 270, false, paint);
        angle = (angle + 30) % 360;
    }
}
