/*
 * Shows an adjustable mask outline, a white rectangle or circle, that the user drags to move and
 * resizes with a handle at its bottom-right corner. Position and size are stored as this view's
 * margins and size in its parent. calculateFrame sets them from fractions of the parent, and the
 * normalization getters convert them back. The view is 72 px larger than the drawn shape in each
 * direction, with 36 px spare on every side. initialization must run before calculateFrame,
 * because both calculateFrame overloads place the zoom button it creates.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixnevex.cxeditor.cxeditor.R;

public class CXEMaskAdjustView extends RelativeLayout {
    /**
     * Twice invisibleFrame, so the 72 px handle straddles the shape's corner: in a view 272 wide
     * the handle spans 200 to 272 and the corner sits at 236.
     */
    final int buttonSize     = 72;
    final int invisibleFrame = 36;

    private Context       context;
    /**
     * Handed back to the delegate unchanged; this view never inspects it.
     */
    private Object        fxObjec = null;
    private Button        zoom    = null;
    private float oldx;
    private float oldy;
    private boolean       zoomed          = false;
    private float zoomOldx;
    private float zoomOldy;
    private boolean       positionChanged = false;
    /**
     * A 112 px view, which leaves a drawn shape of at least 40 px per side.
     */
    private final int                    minSize = buttonSize + 40;
    private CXEMaskAdjustDelegate delegate;
    private boolean       isCircle        = false;
    /**
     * Set by a resize and cleared by calculateFrame; drags do not set it.
     */
    private boolean       isEdited        = false;

    public CXEMaskAdjustView(Context context) {
        super(context);

        this.context = context;
    }

    public CXEMaskAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public CXEMaskAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    public void setDelegate(CXEMaskAdjustDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isCircle() {
        return isCircle;
    }

    public void setCircle(boolean circle) {
        isCircle = circle;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public Object getFxObjec() {
        return fxObjec;
    }

    public void setFxObjec(Object fxObjec) {
        this.fxObjec = fxObjec;
    }

    /**
     * The view's center equals the shape's center because the spare margin is equal on all sides.
     * For example, left 100 and width 272 in a parent 1000 wide give 236 / 1000 = 0.236. Returns
     * (0, 0) without layout params or a parent.
     */
    public PointF getCenterNormalization() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();

        if (lp == null) {
            return new PointF();
        }

        PointF point = new PointF(lp.leftMargin + lp.width / 2, lp.topMargin + lp.height / 2);
        PointF normalization = new PointF();

        if (getParent() != null) {
            Rect parentRect = new Rect();
            ((View) getParent()).getHitRect(parentRect);

            normalization.x = point.x / parentRect.width();
            normalization.y = point.y / parentRect.height();
        }

        return normalization;
    }

    /**
     * The radius is a fraction of parent width, matching the circle form of calculateFrame. A
     * measured width of 272 in a parent 1000 wide gives 200 / 1000 / 2 = 0.1. Uses the size from
     * the last measure pass.
     */
    public Float getRadiusNormalization() {
        Float radius = 0f;

        if (getParent() != null) {
            Rect parentRect = new Rect();
            ((View) getParent()).getHitRect(parentRect);

            radius = (getMeasuredWidth() - buttonSize) / (float) parentRect.width() / 2;
        }

        return radius;
    }

    /**
     * Adds invisibleFrame back to the margins to get the shape's top-left corner; a left margin of
     * 64 in a parent 1000 wide gives 0.1.
     */
    public PointF getTopleftNormalization() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();

        PointF point = new PointF(lp.leftMargin, lp.topMargin);
        PointF normalization = new PointF();

        if (getParent() != null) {
            Rect parentRect = new Rect();
            ((View) getParent()).getHitRect(parentRect);

            normalization.x = (point.x + invisibleFrame)  / parentRect.width();
            normalization.y = (point.y + invisibleFrame) / parentRect.height();
        }

        return normalization;
    }

    /**
     * Without a parent this returns the raw measured pixel size. With one it returns the shape's
     * size as fractions, for example (372 - 72) / 1000 = 0.3.
     */
    public SizeF getSizeNormalization() {
        SizeF size = new SizeF(getMeasuredWidth(), getMeasuredHeight());

        if (getParent() != null) {
            Rect parentRect = new Rect();
            ((View) getParent()).getHitRect(parentRect);

            size = new SizeF((getMeasuredWidth() - buttonSize) / (float) parentRect.width(), (getMeasuredHeight() - buttonSize) / (float) parentRect.height());
        }

        return size;
    }

    /**
     * Setting a background, even a fully transparent one, lets this layout call onDraw.
     */
    public void initialization() {
        setBackgroundColor(Color.argb(0, 0x00, 0x00, 0x00));
        setClipChildren(false);
        setClipToPadding(false);

        zoom = new Button(context);
        zoom.setBackgroundResource(R.mipmap.icon_scaling);
        addView(zoom);

        onTouchMove();
        onZoomButton();
    }

    /**
     * Adds the finger's travel since the last event to the margins, then clamps them. With a
     * parent spanning 0 to 1000 and a width of 300, left stays within -200 to 900, so at least 100
     * px stays inside horizontally. Top stays between minus the view height and the parent's
     * bottom minus 250.
     */
    private void moveView(float x, float y, float x1, float y1) {
        if (getLayoutParams() == null) {
            return;
        }

        if (getParent() == null) {
            return;
        }

        Rect parentRect = new Rect();
        ((View) getParent()).getHitRect(parentRect);

        RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) this.getLayoutParams();

        int left = margin.leftMargin + ((int) ( x1 - x));
        int top  = margin.topMargin + ((int) ( y1 - y));

        // keep part of the frame inside the parent
        int rigth = Math.max(Math.min(left, parentRect.right - 100), parentRect.left - getLayoutParams().width + 100);
        int bottom = Math.max(Math.min(top, parentRect.bottom - 250), parentRect.top - getLayoutParams().height);

        margin.leftMargin = rigth;
        margin.topMargin  = bottom;

        this.setLayoutParams(margin);
    }

    private void onTouchMove() {
        // Raw screen coordinates are used, so moving the view under the finger does not shift the
        // reference point. The last point is stored after each move, so each step applies only its
        // own delta.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int actionMask = event.getAction();
                float x = event.getRawX();
                float y = event.getRawY();

                switch (actionMask & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        oldx = x;
                        oldy = y;

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        moveView(oldx, oldy, x, y);

                        oldx = x;
                        oldy = y;

                        positionChanged = true;

                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Reports to the delegate only if a move happened since the down, then
                        // clears the flag for the next gesture.
                        onPositionChanged();

                        positionChanged = false;

                        return false;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    private void onZoomButton() {
        // The handle consumes its own touches from ACTION_DOWN on, so resizing does not also drag
        // the frame.
        zoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int actionMask = event.getAction();
                float x = event.getRawX();
                float y = event.getRawY();

                switch (actionMask & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        zoomOldx = x;
                        zoomOldy = y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        reSizeView(zoomOldx, zoomOldy, x, y);

                        zoomOldx = x;
                        zoomOldy = y;

                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onZoomed();
                        return false;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Circles use only the horizontal delta for both sides so they stay round, while rectangles
     * apply each delta to its own side. Sides never drop below minSize; for example, width 120
     * dragged by -30 gives 112. The margins come from the current laid-out position, and the
     * handle then moves to the new corner.
     */
    private void reSizeView(float zoomx, float zoomy, float zoomx1, float zoomy1) {
        int diffx = (int)(zoomx1 - zoomx);
        int diffy = (int)(zoomy1 - zoomy);

        if (isCircle) {
            int size = Math.max(minSize, getLayoutParams().width + diffx);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = getLeft();
            lp.topMargin = getTop();

            setLayoutParams(lp);
        } else {
            LayoutParams lp = new LayoutParams(Math.max(minSize, getLayoutParams().width + diffx), Math.max(minSize, getLayoutParams().height + diffy));
            lp.leftMargin = getLeft();
            lp.topMargin = getTop();

            this.setLayoutParams(lp);
        }

        calculateZoomFrame();

        zoomed = true;
        isEdited = true;
    }

    /**
     * Clears zoomed even when no delegate is set, so the next resize starts fresh.
     */
    void onZoomed() {
        if (zoomed && delegate != null) {
            delegate.sizeChanged(this, fxObjec);
        }

        zoomed = false;
    }

    /**
     * Does not clear positionChanged; the touch listener does that after this call.
     */
    void onPositionChanged() {
        if (positionChanged && delegate != null) {
            delegate.positionChanged(this, fxObjec);
        }
    }

    private void calculateZoomFrame() {
        LayoutParams lp = new LayoutParams(buttonSize, buttonSize);
        // Places the handle's top-left corner buttonSize in from the view's bottom-right corner.
        lp.leftMargin = this.getLayoutParams().width - buttonSize;
        lp.topMargin = this.getLayoutParams().height - buttonSize;

        zoom.setLayoutParams(lp);
    }

    /**
     * Takes the shape's top-left and size as fractions of the parent. With a parent 1000 by 500
     * and x 0.1, y 0.2, width 0.3, height 0.4, the view is 372 by 272 at left 64, top 64. isEdited
     * is cleared even when there is no parent and nothing is placed.
     */
    public void calculateFrame(float x, float y, float width, float height) {
        isEdited = false;

        if (getParent() == null) {
            return;
        }

        Rect parentRect = new Rect();
        ((View) getParent()).getHitRect(parentRect);

        LayoutParams lp = new LayoutParams((int) (parentRect.width() * width + buttonSize), (int) (parentRect.height() * height) + buttonSize);
        lp.leftMargin = (int)(x * parentRect.width()) - invisibleFrame;
        lp.topMargin = (int)(y * parentRect.height()) - invisibleFrame;

        this.setLayoutParams(lp);

        calculateZoomFrame();

        invalidate();
    }

    /**
     * Takes the center as fractions of the parent and the radius as a fraction of parent width.
     * With a parent 1000 by 500, center (0.5, 0.5) and radius 0.1, the view is 272 square at left
     * 364, top 114.
     */
    public void calculateFrame(float x, float y, float radius) {
        isEdited = false;

        if (getParent() == null) {
            return;
        }

        Rect parentRect = new Rect();
        ((View) getParent()).getHitRect(parentRect);

        LayoutParams lp = new LayoutParams((int) (parentRect.width() * 2 * radius) + buttonSize, (int) (parentRect.width() * 2 * radius) + buttonSize);
        lp.leftMargin = (int)(x * parentRect.width() - parentRect.width() * radius) - invisibleFrame;
        lp.topMargin = (int)(y * parentRect.height() - parentRect.width() * radius) - invisibleFrame;

        this.setLayoutParams(lp);

        calculateZoomFrame();

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        if (isCircle) {
            Rect rect = new Rect(invisibleFrame, invisibleFrame, getLayoutParams().width - invisibleFrame, getLayoutParams().height - invisibleFrame);
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width()/2, paint);
        } else {
            Rect rect = new Rect(invisibleFrame, invisibleFrame, getLayoutParams().width - invisibleFrame, getLayoutParams().height - invisibleFrame);
            canvas.drawRect(rect, paint);
        }
    }
}
