/*
 * A view that fills its whole area with the timeline track background colour, then clears a
 * rounded rectangle in the middle. Only the rounded corners and a 10 px band at the top and bottom
 * stay painted, framing what lies behind the view. All drawing happens in onDraw on an offscreen
 * layer.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixnevex.cxeeditor.impl.CXECommonDefine;

public class CXEDrawView extends View {
    public CXEDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawARGB(0, 0x8b, 0xc5, 0xba);
        int height = canvas.getHeight();
        // The offscreen layer makes the CLEAR below erase only this view's own fill, leaving
        // transparent pixels. Drawing CLEAR straight onto the window canvas could wipe content
        // already drawn underneath. restoreToCount then composites the layer back.
        final int sc = canvas.saveLayer(0, 0, canvas.getWidth(), height, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        int cw = canvas.getWidth() / 3;
        Paint clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(CXECommonDefine.getInstance().getColor().TimelineViewTrackBackground);
        float x0 = 0, x1 = getWidth(), y0 = 0, y1 = getHeight();
        canvas.drawRect(x0, y0, x1, y1, clearPaint);
        // 清除中间的圆角矩形区域
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(0xFF000000);
        // The cleared shape is inset 10 px from the top and bottom and uses corner radii of 20
        // horizontally and 15 vertically. For a 60 px tall view, it spans y 10 to 50, leaving the
        // coloured bands at 0 to 10 and 50 to 60.
        canvas.drawRoundRect(new RectF(x0, y0 + 10, x1, y1 - 10), 20, 15, clearPaint);
        // The xfermode is reset before the layer is restored. The paint is local and rebuilt on
        // every draw.
        clearPaint.setXfermode(null);
        canvas.restoreToCount(sc);
    }
}
