/*
 * A horizontal colour picker view that draws a fixed palette as adjacent bands with rounded ends
 * and a square thumb that follows touch. The colour under the thumb is found by interpolating
 * linearly between the two neighbouring palette entries. Touch handling only clamps and stores the
 * thumb x and switches to seek mode, and onDraw then computes the colour, reports it to the
 * listener and records it as selectedColor. setColor and updateColor work the other way, scanning
 * thumb positions for one whose interpolated colour equals the selected colour. The geometry is
 * only known after onSizeChanged; until then barWidth is 0.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnevex.cxeditor.cxeditor.R;

public class CXEColorBar extends View {

    /**
     * In STATUS_INIT onDraw paints the thumb with currentColor as stored; in STATUS_SEEK each draw
     * recomputes it. The first touch-down switches to seek, and nothing here sets it back.
     */
    private int STATUS = 0;
    private static final int STATUS_INIT = 0;
    private static final int STATUS_SEEK = 1;
    /**
     * The 26 palette entries from left to right; interpolation runs between each adjacent pair.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFFE3E3E3, 0xFF888888, 0xFF4A4A4A, 0xFF010101,
        0xFF1C1744, 0xFF14137A, 0xFF0504F4, 0xFF5150FE, 0xFF1B6BFF, 0xFF01BFFE, 0xFF01FFF5, 0xFF01D475, 0xFF31B126, 0xFF13B440, 0xFF0C7D0F, 0xFFD2E57E,
        0xFFE4B92C, 0xFFE48F2C, 0xFF861812, 0xFF670240, 0xFF6809C8, 0xFFA92CF7, 0xFFA27FF7, 0xFFECCDFA, 0xFFBAB1D1};
    private int barHeight;
    private int barStartX;
    private int barStartY;
    private int barWidth;
    private int thumbRadius;
    ColorChangeListener colorChangeListener;
    /**
     * X coordinate of the thumb centre in view pixels, kept within [thumbRadius, barWidth +
     * thumbRadius] by touch handling.
     */
    private int currentThumbOffset;
    Paint thumbPaint;
    /**
     * Last colour reported or requested; setColor and updateColor look for the thumb position that
     * produces it.
     */
    private int selectedColor;
    private int currentColor;

    /**
     * The 30 px sizes hold only until onSizeChanged recomputes them, and currentThumbOffset =
     * thumbRadius puts the thumb at the left end.
     */
    public CXEColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = 30;
        thumbRadius = 30;
        currentThumbOffset = thumbRadius;
        thumbPaint = new Paint();
        selectedColor = 0xFFFFFFFF;
        currentColor = COLORS[0];
        STATUS = STATUS_INIT;
        invalidate();
    }

    /**
     * onSizeChanged overwrites both values at the next layout.
     */
    public void setHeight(int height) {
        thumbRadius = barHeight = height / 2;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

        // Bar height and thumb radius are equal. For example h = 78 gives (78 - 18) / 2 = 30, and
        // w = 600 then gives barWidth 540, barStartX 30 and barStartY 15.
        barHeight = thumbRadius = (h - 18) / 2;

        barWidth = w - thumbRadius * 2;
        barStartX = thumbRadius;
        // This puts the bar's vertical centre, barStartY + barHeight / 2, at y = thumbRadius (15 +
        // 15 = 30), so the thumb, which spans 2 * thumbRadius around that centre, starts at y = 0.
        barStartY = thumbRadius - (thumbRadius / 2);

        super.onSizeChanged(w, h, oldw, oldh);

        // Done after the geometry is known, so a colour passed to setColor while barWidth was 0
        // now moves the thumb.
        updateColor();
    }

    public void setOnColorChangerListener(final ColorChangeListener onColorChangerListener) {
        colorChangeListener = onColorChangerListener;
    }

    /**
     * Splits barWidth into COLORS.length bands of a truncated integer width (540 / 26 = 20). The
     * first band is unioned with a circle centred on its left edge, and the last with a circle
     * centred half a bar height in from barStartX + barWidth, which rounds both ends.
     */
    private void drawBar(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int width = COLORS.length;
        int step = barWidth / width;
        // One rectangle is reused for every band; it moves right by step at the end of each
        // iteration.
        RectF rect = new RectF(barStartX, barStartY, barStartX + step, barStartY + barHeight);

        for (int i = 0; i < width; i++) {

            Path path = new Path();
            if (i == 0) {
                Path p = new Path();
                p.addCircle(barStartX, barStartY + barHeight / 2, barHeight / 2, Path.Direction.CW);
                path.addRect(rect, Path.Direction.CW);
                path.op(p, Path.Op.UNION);
            } else if ((width - 1) == i) {
                path.addRect(rect, Path.Direction.CW);
                Path p = new Path();
                p.addCircle(barStartX + barWidth - barHeight / 2, barStartY + barHeight / 2, barHeight / 2, Path.Direction.CW);
                path.op(p, Path.Op.UNION);
            } else {
                path.addRect(rect, Path.Direction.CW);
            }
            paint.setColor(COLORS[i]);
            canvas.drawPath(path, paint);
            rect.offset(step, 0);
        }

    }

    /**
     * Returning true for every event consumes the gesture, so move events keep arriving after the
     * down event.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentThumbOffset = (int) event.getX();
                // Clamping example with thumbRadius 30 and barWidth 540: x = 10 becomes 30 and x =
                // 600 becomes 570.
                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius;
                }

                if (currentThumbOffset >= barWidth + thumbRadius) {
                    currentThumbOffset = barWidth + thumbRadius;
                }
                STATUS = STATUS_SEEK;
                break;
            case MotionEvent.ACTION_MOVE:
                currentThumbOffset = (int) event.getX();
                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius;
                }

                if (currentThumbOffset >= barWidth + thumbRadius) {
                    currentThumbOffset = barWidth + thumbRadius;
                }
                break;
            default:
                break;
        }

        // The full invalidate also repaints the bar where the thumb was before the move.
        invalidate();

        invalidate(currentThumbOffset - thumbRadius, barStartY + barHeight / 2 - thumbRadius,
            currentThumbOffset + thumbRadius, barStartY + barHeight / 2 + thumbRadius);
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // In seek mode the listener is called on every redraw, even if the colour has not changed.
        switch (STATUS) {
            case STATUS_INIT:
                drawBar(canvas);
                drawThumb(canvas);
                break;
            case STATUS_SEEK:
                drawBar(canvas);
                currentColor = getCurrentColor(currentThumbOffset);
                drawThumb(canvas);

                if (colorChangeListener != null) {
                    colorChangeListener.colorChange(currentColor);
                }
                // Stored so that setColor with the same colour returns early and updateColor after
                // a resize finds this position.
                selectedColor = currentColor;

                break;
            default:
                break;
        }

        super.onDraw(canvas);
    }

    // Linear interpolation from s to e at position curr of length.
    private int ave(int s, int e, int length, int curr) {
        // Integer arithmetic truncates toward zero. For example s = 255, e = 136, length 21 and
        // curr 8 give 255 + (-952 / 21) = 255 - 45 = 210. length must be non-zero, which the
        // caller ensures.
        return s + (e - s) * curr / length;
    }

    // Blends the two palette colors around the given thumb position.
    private int getCurrentColor(int currentThumbOffset) {
        // segmentWidth is the pixel distance between consecutive palette colours, for example
        // 540 / 25 = 21. It is 0 while barWidth is under 25, including before layout, and opaque
        // white is returned then.
        int segmentWidth = barWidth / (COLORS.length - 1);
        if (segmentWidth == 0) {
            return Color.WHITE;
        }
        // segmentIndex is the index of the left colour and segmentOffset the offset inside that
        // segment. For example, offset 80 with radius 30 gives position 50, so segmentIndex = 2
        // and segmentOffset = 8.
        int segmentIndex = (currentThumbOffset - thumbRadius) / segmentWidth;
        int segmentOffset = (currentThumbOffset - thumbRadius) % segmentWidth;
        // Positions from 25 * segmentWidth onward give the last colour. With segmentWidth 21 these
        // are positions 525 to 540, and 540 is the right clamp limit.
        if (segmentIndex >= COLORS.length - 1) {
            return COLORS[COLORS.length - 1];
        } else {
            int c0 = COLORS[segmentIndex];
            int c1 = COLORS[segmentIndex + 1];

            // Each channel is blended on its own, alpha included.
            int a = ave(Color.alpha(c0), Color.alpha(c1), segmentWidth, segmentOffset);
            int r = ave(Color.red(c0), Color.red(c1), segmentWidth, segmentOffset);
            int g = ave(Color.green(c0), Color.green(c1), segmentWidth, segmentOffset);
            int b = ave(Color.blue(c0), Color.blue(c1), segmentWidth, segmentOffset);

            return Color.argb(a, r, g, b);
        }
    }

    /**
     * Paints an outer rounded square 2 * thumbRadius wide in the white resource colour, then the
     * chosen colour inset by 4 px, so the colour shows inside a white frame.
     */
    private void drawThumb(Canvas canvas) {
        thumbPaint.setColor(currentColor);
        Paint p2 = new Paint();
        p2.setColor(getResources().getColor(R.color.white));
        RectF rectF = new RectF(currentThumbOffset - thumbRadius, barStartY + barHeight / 2 - thumbRadius,
            currentThumbOffset + thumbRadius, barStartY + barHeight / 2 + thumbRadius);
        canvas.drawRoundRect(rectF, 10, 10, p2);
        canvas.drawRoundRect(getThumbRect(), 5, 5, thumbPaint);
    }

    private RectF getThumbRect() {
        return new RectF(currentThumbOffset - thumbRadius + 4, barStartY + barHeight / 2 - thumbRadius + 4,
            currentThumbOffset + thumbRadius - 4, barStartY + barHeight / 2 + thumbRadius - 4);
    }

    /**
     * Scans each thumb position from left to right and stops at the first exact ARGB match, which
     * costs up to barWidth + 1 colour computations. If no position matches, the thumb stays where
     * it is.
     */
    public void updateColor() {
        for (int i = thumbRadius; i <= barWidth + thumbRadius; i++) {
            int color = getCurrentColor(i);
            if (selectedColor == color) {
                currentThumbOffset = i;
                invalidate(i - thumbRadius, barStartY + barHeight / 2 - thumbRadius, i + thumbRadius,
                    barStartY + barHeight / 2 + thumbRadius);
                break;
            }
        }
    }

    /**
     * Only moves the thumb; currentColor and STATUS are left as they are. When barWidth is 0 the
     * colour is just recorded, and onSizeChanged positions the thumb later through updateColor.
     */
    public void setColor(int color) {
        if (color == selectedColor) {
            return;
        }

        selectedColor = color;
        if (barWidth == 0) {
            return;
        }

        for (int i = thumbRadius; i <= barWidth + thumbRadius; i++) {
            int icolor = getCurrentColor(i);
            if (color == icolor) {
                currentThumbOffset = i;
                invalidate(i - thumbRadius, barStartY + barHeight / 2 - thumbRadius, i + thumbRadius,
                    barStartY + barHeight / 2 + thumbRadius);
                break;
            }
        }
    }

    /**
     * Called from onDraw in seek mode with the colour under the thumb.
     */
    public interface ColorChangeListener {
        void colorChange(int color);
    }
}
