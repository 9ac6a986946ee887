/*
 * Draws one filled, anti-aliased white triangle that is as wide as the view along its top edge and
 * meets at the bottom centre, so its shape follows the view's width and height.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The marker above the transition-duration bar: a triangle pointing down at the chosen node.
 */
public class CXEAngleView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public CXEAngleView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public CXEAngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The path is reused on every draw; without reset each call would add another triangle.
        // For a 40 by 20 view the corners are (0,0), (40,0) and (20,20).
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w / 2f, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
