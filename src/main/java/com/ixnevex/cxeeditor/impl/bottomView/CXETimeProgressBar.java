/*
 * Draws a time scale of eight evenly spaced circles labelled 0.5 to 4.0, with a grey track and a
 * fill bar on top, and highlights the first index circles. The fill length comes either from a
 * fraction of the track (ratio) or from a pixel x (left). Circle positions are computed once at
 * construction from CXEAppConstants.screenWidth, while the track width is set in run(). Each
 * public setter stores state in shared fields and calls invalidate(), and draw() then paints from
 * those fields.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixnevex.cxeeditor.impl.CXEAppConstants;

import java.util.ArrayList;
import java.util.List;

public class CXETimeProgressBar extends View implements Runnable {

    /**
     * Left x of each of the eight circles; each circle spans from x to x + 60.
     */
    private List<Integer> listPoint;
    private int viewWidth;
    private int maxProgressWidth;
    private double ratio = 0;
    /**
     * One label per circle; count comes from its length and drives the index maths in
     * setProgressAndIndex.
     */
    private String[] textArr = { "0.5", "1.0", "1.5", "2.0", "2.5", "3.0", "3.5", "4.0" };
    private int count = textArr.length;
    /**
     * Number of circles highlighted from the left; draw() turns 0 into 1.
     */
    private int index = 1;
    private int offX = 50;
    private int offY = 30;
    private int offTextY = 0;
    private int offWhiteCirle_y = 0;
    private int offWhiteRect_y = 0;
    private android.graphics.Paint paint = new Paint();
    private int r_white = 30;
    private int r_blue = 30;
    private int whiteProgressHeight = 20;
    private int blueProgressHeight = 20;
    private String bgColor = "#FAFAFB";
    private int textSize = 32;
    private int half_blueWidth = 12;
    /**
     * Pixel x where the fill ends while the marker is dragged; any value of 0 or less makes draw()
     * use ratio instead.
     */
    private double left = 0;

    public CXETimeProgressBar(Context context) {
        super(context);
        init();
    }


    public CXETimeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Spreads eight 60-px circles across the screen width minus two 50-px margins: the 480 px
     * taken by the circles is removed and the rest is split into seven gaps. With screenWidth 1080
     * each gap is (1080 - 100 - 480) / 7 = 71, so the points are 50, 181, 312 … 967.
     */
    private void CalculationPoint() {
        int screenWidth = CXEAppConstants.screenWidth - offX * 2 - 480;
        int divideWidth = screenWidth / 7;
        listPoint = new ArrayList<>();
        int startX = offX;
        listPoint.add(startX);
        for (int i = 0; i < 7; i++) {
            startX += 60;//圆圈的直径
            startX += divideWidth;
            listPoint.add(startX);
        }

    }

    /**
     * 设置进度和索引
     */
    public void setProgressOnly(int value, int idx) {
        left = -1;
        // Adds 3 before clamping, so 50 gives ratio 0.53 and any value from 97 up gives 1.0.
        int clone = 3;
        value = value + clone;
        if (value > 100)
            value = 100;

        ratio = value / 100.0;

        index = idx;

        invalidate();
    }

    public void setProgressIndexAndLeft(int idx, int left) {
        this.left = left;
        index = idx;
        invalidate();
    }

    /**
     * Takes a 1-based node number (time / 0.5) and turns it into a 0–100 value in steps of 100/7.
     * Node 1 maps to 1 rather than 0, so it goes through the normal path. Node 3 gives (int)(14.28
     * × 2) = 28.
     */
    public void setProgressByNode(double ratio) {
        left = -1;

        int value = 0;
        value = ratio != 1 ? (int) (100 / (((count - 1) * 1.0)) * (ratio - 1)) : 1;
        setProgressAndIndex(value);
    }

    private void setProgressAndIndex(int value) {
        if (value == 0) {
            index = 0;
            ratio = 0;
            invalidate();
            return;
        }

        // 100 / (count - 1) is integer division (14), so value 28 gives index 28 / 14 + 1 = 3 and
        // value 1 gives index 1.
        index = (value / (100 / (count - 1))) + 1;
        // Sets the widths at once if run() has not happened yet; otherwise the fractions below
        // would be divided by a zero width.
        if (maxProgressWidth == 0)
            run();
        // realWidth removes seven circle widths of r_white each; radius is 15 because r_white / 2
        // is integer division.
        int realWidth = maxProgressWidth - r_white * (count - 1);
        double width = (realWidth * 1.0) / maxProgressWidth;
        if (index == count) {
            ratio = 1;
        } else if (index == 1) {
            ratio = 0;
        } else {
            double radius = r_white / 2 * 1.0;
            double radiusRatio = radius / maxProgressWidth;
            // Adds a half-radius offset for each circle passed, plus the scaled share of value.
            // With screenWidth 1080: maxProgressWidth 950, width 740/950 ≈ 0.779 and radiusRatio ≈
            // 0.0158. Value 28 at index 3 gives ≈ 0.0158 + 0.0632 + 0.2181 ≈ 0.297, so the fill
            // ends near x 65 + 282 = 347, inside node 3's circle (312–372).
            ratio = value % 100 == 0 ? 1 : radiusRatio + (radiusRatio * 2.0 * (index - 1)) + (width * 1.0 * ((double) value / 100));
        }
        invalidate();

    }

    private void init() {
        // run() executes later on the UI thread. Until it does (or a progress value needs the
        // widths first), viewWidth and maxProgressWidth stay 0 and the track is drawn with zero width.
        post(this);
        CalculationPoint();
    }

    @Override
    public void run() {
        viewWidth = CXEAppConstants.screenWidth;
        // Track width is the screen width less one r_white and both 50-px margins. draw() centres
        // it, so with 1080 it runs from x 65 to 1015.
        maxProgressWidth = viewWidth - r_white - offX * 2;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int startX = (int) ((viewWidth - maxProgressWidth) / 2.0);

        //背景
        canvas.drawColor(0xff4c4c4c);

        /***********底层灰色衬条**************/
        android.graphics.Paint whitePaint = new Paint();
        whitePaint.setColor(0xff7f7f7f);
        whitePaint.setAntiAlias(true);
        drawRect(canvas, startX, offY + 5, (startX + maxProgressWidth), offY + whiteProgressHeight + 5, whitePaint);

        /**************文字***************/
        whitePaint.setTextSize(textSize);
        whitePaint.setFakeBoldText(true);

        /**************进度***************/
        android.graphics.Paint bluePaint = new Paint();
        bluePaint.setColor(0xffd29623);
        bluePaint.setAntiAlias(true);
        // While a drag position is positive it takes priority over ratio.
        if(left>0)
            drawRect(canvas, startX, offY + 5, (int)left, offY + whiteProgressHeight + 5, bluePaint);
        else {
            drawRect(canvas, startX, offY + 5, (startX + (int) (maxProgressWidth * ratio)), offY + whiteProgressHeight + 5, bluePaint);
        }
/***********底层小圆******************/
        if (index == 0) {
            index = 1;
            index = 1;
        }
        for (int j = 0; j < textArr.length; j++) {
            // Circles and track share the vertical centre offY + 15 = 45; the track spans 35 to
            // 55.
            int y = r_white / 2 + offWhiteCirle_y + offY;
            whitePaint = new Paint();
            whitePaint.setColor(0xff7f7f7f);
            whitePaint.setAntiAlias(true);
            int bigCircleX = listPoint.get(j);
            drawCircle(canvas, bigCircleX + r_white, y, r_white, whitePaint);
        }

/***********高亮小圆******************/
        for (int k = 0; k < index; k++) {
            bluePaint = new Paint();
            bluePaint.setColor(0xffd29623);
            bluePaint.setAntiAlias(true);
            int smallCircleX = listPoint.get(k);
            drawCircle(canvas, smallCircleX + r_blue, offY + r_white / 2, r_blue, bluePaint);
        }


/******时间**********/
        for (int i = 0; i < textArr.length; i++) {

            String text = textArr[i];
            // The text baseline sits 9 px below the circle centre, and the text starts 10 px
            // inside the circle's left edge.
            int centerY = r_white / 2 + offWhiteCirle_y + offY + 9;
            android.graphics.Paint textPaint = new Paint();
            textPaint.setColor(0xffffffff);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(28);
            int centerX = listPoint.get(i);
            canvas.drawText(text, centerX + 10, centerY, textPaint);
        }
    }

    public void drawRect(Canvas canvas, int left, int top, int right, int bottom, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public void drawCircle(Canvas canvas, int smallCircleX, int offY, int radius, Paint paint) {
        canvas.drawCircle(smallCircleX, offY, radius, paint);
    }

    public void drawText(Canvas canvas, Paint textPaint, String text, int left, int top, int right, int bottom) {
        canvas.drawText(text, left - right / 2, top - bottom / 2, left + right, top + bottom, textPaint);
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
