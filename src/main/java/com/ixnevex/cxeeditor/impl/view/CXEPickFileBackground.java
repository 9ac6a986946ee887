/*
 * Draws a solid background in the track colour with a transparent rounded window cut out of it,
 * leaving 10-pixel bands at the top and bottom visible. The drawing happens on an offscreen layer,
 * so the CLEAR mode removes only this layer's own fill and not what lies behind the view.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixnevex.cxeeditor.impl.CXECommonDefine;

public class CXEPickFileBackground extends View { 
    
    public CXEPickFileBackground(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // With alpha 0 and the default blending this fill leaves the canvas pixels unchanged.
        canvas.drawARGB(0, 139, 197, 186);
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        int width = canvas.getWidth();

        int rectRight = width / 3;
        //绘制背景矩形
        Paint blackPaint = new Paint();
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(CXECommonDefine.getInstance().getColor().TimelineViewTrackBackground);
        canvas.drawRect(0, 0, getWidth(), getHeight(), blackPaint);
        // CLEAR sets every pixel the rounded rectangle covers to transparent, so the colour set
        // next does not show. The corner radii are 20 horizontally and 15 vertically.
        blackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        //清除圆角矩形区域，使其透明
        blackPaint.setColor(Color.BLACK);
        RectF rectF = new RectF(0, 10, getWidth(), getHeight()-10);
        canvas.drawRoundRect(rectF,20,15,blackPaint);

        blackPaint.setXfermode(null);
        // Restoring the layer composites the cut-out fill back onto the view's canvas.
        canvas.restoreToCount(layerId);
    }
}
