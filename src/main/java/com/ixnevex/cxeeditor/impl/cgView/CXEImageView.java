/*
 * Image view that draws an 8 px stroked rectangle along its bounds over the image. The rectangle
 * uses the selected colour or the bottom-background colour from the CXECommonDefine shared colour
 * set, depending on isSelected.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixnevex.cxeeditor.impl.CXECommonDefine;

public class CXEImageView extends AppCompatImageView {
    public CXEImageView(Context context) {
        super(context);
    }

    public CXEImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CXEImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // The stroke is centred on the view's edges, so half its width lies outside the bounds.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        Rect r = new Rect(0, 0, this.getWidth(), this.getHeight());

        if (this.isSelected()) {
            paint.setColor(CXECommonDefine.getInstance().getColor().ImageViewSelected);
        } else {
            paint.setColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
        }

        canvas.drawRect(r, paint);
    }
}
