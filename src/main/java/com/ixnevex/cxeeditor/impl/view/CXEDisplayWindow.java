package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片上的显示窗口：把选中区域（中心矩形）以外的部分压暗，选中区域保持原样。
 * The centre rect is in this view's own coordinates, which are those of the picture under it.
 */
public class CXEDisplayWindow extends View {
    private Paint mShadePaint;
    private Rect centerRect = new Rect();

    public CXEDisplayWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadePaint = new Paint();
        mShadePaint.setColor(0x99000000);
        mShadePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Takes the current crop box and redraws the shade around it.
     */
    public void setCenterRect(Rect rect) {
        centerRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Four bands around the box: above, below, left and right of it.
        canvas.drawRect(0, 0, width, centerRect.top, mShadePaint);
        canvas.drawRect(0, centerRect.bottom, width, height, mShadePaint);
        canvas.drawRect(0, centerRect.top, centerRect.left, centerRect.bottom, mShadePaint);
        canvas.drawRect(centerRect.right, centerRect.top, width, centerRect.bottom, mShadePaint);
    }
}
