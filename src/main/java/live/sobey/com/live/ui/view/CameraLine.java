/*
 * Rule-of-thirds overlay. On each draw, the view's current size is split into thirds and two
 * vertical and two horizontal semi-transparent white lines are stroked across it.
 */
package live.sobey.com.live.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The framing grid over the camera preview: two vertical and two horizontal lines in thirds.
 */
public class CameraLine extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setStrokeWidth(2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // i = 1 and i = 2 give the lines at one and two thirds. Float division keeps them exact: a
        // 1080-wide view gets x = 360 and x = 720.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
        }
    }
}
