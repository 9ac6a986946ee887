/*
 * An image view that paints two semi-transparent orange strips along its right and bottom edges as
 * drag handles, then draws the image over them. Only onDraw is customised, and both paints are set
 * up once at construction.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 在图片右侧和底部边缘绘制半透明的拖动区域
 */

public class CXEDragView extends AppCompatImageView {
    private Paint mLinePaint;
    private Paint mAreaPaint;
    private Context mContext;

    public CXEDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        mContext = context;
    }

    private void initPaint() {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(0X000000);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(5f);
        mLinePaint.setAlpha(0);

        mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //ORANGE
        mAreaPaint.setColor(0xFFEA9215);
        mAreaPaint.setStyle(Paint.Style.FILL);
        // setAlpha replaces the colour's FF alpha, so the strips are drawn at 180 of 255 opacity.
        mAreaPaint.setAlpha(180);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The strips are 15 px wide inside the canvas and extend 5 px past it, where they are
        // clipped. For a width of 200, the right strip spans x 185 to 205 and is visible from 185
        // to 200.
        canvas.drawRect(width - 15, 0, width + 5, height + 5, mAreaPaint);
        canvas.drawRect(0, height - 15, width + 5, height + 5, mAreaPaint);
        Rect rect = new Rect(0, 0, width - 20, height - 20);
        canvas.drawRect(rect, mLinePaint);
        // The image is drawn after the strips, so opaque image pixels cover them and the strips
        // show through only where the drawable is transparent or does not reach.
        super.onDraw(canvas);
    }
}
