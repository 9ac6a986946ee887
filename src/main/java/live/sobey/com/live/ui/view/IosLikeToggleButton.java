/*
 * Custom-drawn switch whose only state is the checked flag. setChecked redraws and notifies only
 * on a real change. performClick sends taps through setChecked, so a change by tap and a change by
 * code reach the listener the same way.
 */
package live.sobey.com.live.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch drawn as a rounded track (green when on, grey when off) with a white knob; a tap
 * flips it and tells the listener.
 */
public class IosLikeToggleButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(IosLikeToggleButton button, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public IosLikeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Setting the current value again returns at once and notifies no one. A listener that calls
     * setChecked with the same value therefore does not loop.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        // The state flips before the superclass runs its click listener and accessibility event,
        // so both see the new state.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The radius is half the height, so the track ends are semicircles. A 60-pixel-high view
        // gets r = 30 and a knob of radius 27 centred 30 pixels from the chosen end.
        float r = h / 2f;
        paint.setColor(checked ? Color.rgb(76, 217, 100) : Color.rgb(142, 142, 147));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
    }
}
