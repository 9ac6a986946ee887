/*
 * A button that draws a red marker over its normal rendering: a filled 20-pixel square while
 * isRecorded is true, and otherwise a filled circle that nearly fills the shorter side.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

public class CXERecordAduioButton extends Button {
    //是否正在录制
    private boolean isRecorded = false;

    public CXERecordAduioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setIsRecorded(boolean isRecorded) {
        this.isRecorded = isRecorded;
        // invalidate makes the marker switch on the next draw pass.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRecorded) {
            Rect rect = new Rect(getWidth() / 2 - 10, getHeight() / 2 - 10, getWidth() / 2 + 10, getHeight() / 2 + 10);
            Paint p = new Paint();
            p.setColor(Color.RED);
            canvas.drawRect(rect, p);
        } else {
            Paint p = new Paint();
            p.setColor(Color.RED);
            // The radius leaves a 3-pixel margin on the shorter side: a 100 by 60 button gets a
            // radius of 27.
            int radius = Math.min(getWidth() / 2, getHeight() / 2) - 3;
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, p);
        }
    }
}
