package com.facebook.imagepipeline.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Stand-in for Fresco 0.8.1's WebPFrame (see WebPImage): one frame of a WebP image, its place on
 * the canvas and its duration; renderFrame decodes it with BitmapFactory. Only the members the
 * project calls.
 */
public class WebPFrame {

    private final int xOffset;
    private final int yOffset;
    private final int width;
    private final int height;
    private final int durationMs;
    private final byte[] webp;

    WebPFrame(int xOffset, int yOffset, int width, int height, int durationMs, byte[] webp) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.width = width;
        this.height = height;
        this.durationMs = durationMs;
        this.webp = webp;
    }

    /**
     * Draws the frame scaled to width x height into the top left of bitmap.
     */
    public void renderFrame(int width, int height, Bitmap bitmap) {
        Bitmap decoded = BitmapFactory.decodeByteArray(webp, 0, webp.length);
        if (decoded == null) {
            return;
        }
        new Canvas(bitmap).drawBitmap(decoded, null, new Rect(0, 0, width, height), null);
        decoded.recycle();
    }

    public int getDurationMs() {
        return durationMs;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }
}
