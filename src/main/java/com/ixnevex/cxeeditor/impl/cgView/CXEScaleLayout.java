/*
 * Shows an item as a transparent layout framed by a border with corner handles: delete at
 * top-left, rotate at top-right and zoom at bottom-right, plus two 1×1 marker buttons whose screen
 * positions give the rotation centre. init creates the children, and calculateSizes, which needs
 * layout params already set, positions them and wires every listener; with isReadonly set, neither
 * adds anything and no border is drawn. Dragging the rotate handle turns the whole layout and
 * snaps it near multiples of 90 degrees. Dragging the zoom handle scales it between 0.7 and 2
 * while setDeltaScale counter-scales the handles. Both drags share oldx/oldy as the last raw touch
 * point, and any change sets bEdit.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class CXEScaleLayout extends RelativeLayout {

    //文本编辑框
    public EditText textIn;

    //用于视图中缩放关联的记录
    private Button deleteButton;                 //删除按钮
    private Button zoomButton;                   //缩放按钮
    private Button rotateButton;
    /**
     * Marker buttons that take no clicks or focus; they only serve as screen reference points for
     * getCenter.
     */
    private Button btn1, btn2;

    /**
     * Last raw screen position seen by whichever handle is being dragged; each move measures
     * against it and then overwrites it.
     */
    private float oldx, oldy;
    public UUID trackId = null;

    /**
     * Side of each handle in pixels, used as its layout size; half of it, 36 by integer division,
     * is the border inset.
     */
    public static final int buttonSize = 72;

    /**
     * Set for 300 ms after the rotation lands on a right angle; while it is set, rotate moves are
     * ignored so the snap holds.
     */
    protected boolean lockRate = false;
    protected CXEScaleViewLisener callback;

    // can be scaled minimum .7f means 70 percent of the image 所占大小
    final float minimumScale = .7f;

    final float maximumScale = 2f;                  //最大缩放倍数

    /**
     * Holds the reciprocal of the layout's scale, which is the scale applied to the handles, not
     * the layout's own scale.
     */
    private float deltaScale = 1f;                  //缩放倍数
    private int borderColor = Color.WHITE;
    public boolean bEdit = false;                         //是否已被编辑

    /**
     * Screen point the rotate drag turns about; getCenter refreshes it on every move.
     */
    private PointF center = null;                   //贴纸的中心点 用于计算旋转角度

    /**
     * When set, the rotate and zoom handles are hidden, their drags are ignored and the
     * translation setters do nothing.
     */
    private boolean isLockChanged = false;

    private boolean isHideDelete = false;

    public void setLockChanged(boolean lockChanged) {
        isLockChanged = lockChanged;
        int visibility = this.isLockChanged ? View.GONE : View.VISIBLE;
        zoomButton.setVisibility(visibility);
        rotateButton.setVisibility(visibility);
    }


    public void setHideDelete(boolean hide) {
        isHideDelete = hide;
        deleteButton.setVisibility(isHideDelete ? View.GONE : View.VISIBLE);
        invalidate();
    }

    /**
     * Takes the layout's scale and applies its reciprocal to the three handles so they keep their
     * on-screen size: at layout scale 2 each handle gets 0.5, so 72 px still shows as 72 px. btn1
     * and btn2 are left untouched.
     */
    public void setDeltaScale(float deltaScale) {

        float scale = 1f / deltaScale;
        this.deleteButton.setScaleX(scale);
        this.deleteButton.setScaleY(scale);
        this.zoomButton.setScaleX(scale);
        this.zoomButton.setScaleY(scale);
        this.rotateButton.setScaleX(scale);
        this.rotateButton.setScaleY(scale);

        // Because the reciprocal is stored, getDeltaScale returns 0.5 in that example, and onDraw
        // uses it to scale the gap beside the delete handle.
        this.deltaScale = scale;
        invalidate();
    }

    public float getDeltaScale() {
        return deltaScale;
    }

    public void setCallback(CXEScaleViewLisener callback) {
        this.callback = callback;
    }

    /**
     * Must be set before init and calculateSizes run, since both skip creating and placing handles
     * when it is true; every constructor resets it to false.
     */
    public boolean isReadonly;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isReadonly)
        {
            return;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);

        // 留出删除按钮所在的左上角
        Path path = new Path();
        // The border starts to the right of the delete handle unless that handle is hidden; the
        // gap is 66 times deltaScale, so at layout scale 2 it becomes 33 and looks the same on
        // screen.
        float startX = isHideDelete ? buttonSize / 2f : 66 * deltaScale;
        float startY = buttonSize / 2f;
        path.moveTo(startX, startY);
        // Sizes come from the layout params rather than the measured size, so the border follows
        // whatever width and height were assigned.
        path.lineTo(getLayoutParams().width - buttonSize / 2, startY);
        path.lineTo(getLayoutParams().width - buttonSize / 2, getLayoutParams().height - buttonSize / 2);
        path.lineTo(buttonSize / 2f, getLayoutParams().height - buttonSize / 2);
        // The left edge stops at startX on the vertical axis and the path is never closed, which
        // leaves the top-left corner open for the delete handle.
        path.lineTo(buttonSize / 2f, startX);
        canvas.drawPath(path, paint);
    }

    //初始化原始控件
    void init() {
        //视图初始化
        setBackgroundColor(Color.TRANSPARENT);
        // Lets children placed at or past the layout's edge, such as the second marker at (width,
        // height), draw without being cut off.
        setClipChildren(false);

        if (isReadonly)
        {
            return;
        }

        //设置删除按钮
        deleteButton = new Button(context);
        deleteButton.setBackgroundResource(R.mipmap.sticker_delete);
        addView(deleteButton);
        //设置缩放按钮
        zoomButton = new Button(context);
        zoomButton.setBackgroundResource(R.mipmap.icon_scaling);
        addView(zoomButton);
        //设置旋转
        rotateButton = new Button(context);
        rotateButton.setBackgroundResource(R.mipmap.icon_rotating);
        addView(rotateButton);

        btn1 = new Button(context);
        btn1.setClickable(false);
        btn1.setFocusable(false);

        addView(btn1);
        btn2 = new Button(context);
        btn2.setClickable(false);
        btn2.setFocusable(false);

        addView(btn2);
    }

    Context context;

    public CXEScaleLayout(Context context) {
        super(context);
        this.context = context;
        this.isReadonly = false;
    }

    public CXEScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.isReadonly = false;
    }

    public CXEScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.isReadonly = false;
    }

    //初始化按钮和按钮的大小
    void calculateSizes() {

        if (isReadonly)
        {
            return;
        }

        // Without layout params the handles cannot be placed and the listeners below are not wired
        // either, so this must run again once params are set.
        if (getLayoutParams() == null) {
            return;
        }
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // Handles are placed by margins; delete sits in the top-left corner, 1 px in.
        p.setMargins(1, 1, buttonSize, buttonSize);
        deleteButton.setLayoutParams(p);
        p = new RelativeLayout.LayoutParams(1, 1);
        // The first marker is a 1×1 button at (36, 36), the inset where the border corners lie.
        p.setMargins(buttonSize / 2, buttonSize / 2, buttonSize / 2 + 1, buttonSize / 2 + 1);
        btn1.setLayoutParams(p);

        p = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // The zoom handle's top-left lands at (width − 72, height − 72), filling the bottom-right
        // corner.
        p.setMargins(getLayoutParams().width - buttonSize, getLayoutParams().height - buttonSize, getLayoutParams().width, getLayoutParams().height);
        zoomButton.setLayoutParams(p);
        p = new RelativeLayout.LayoutParams(1, 1);
        // The second marker sits at (width, height), the far bottom-right corner.
        p.setMargins(getLayoutParams().width, getLayoutParams().height, getLayoutParams().width + 1, getLayoutParams().height + 1);
        btn2.setLayoutParams(p);

        p = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        p.setMargins(getLayoutParams().width - buttonSize, 1, getLayoutParams().width, buttonSize);
        rotateButton.setLayoutParams(p);

        // Each call installs new listeners, replacing any set by an earlier call.
        rotateButtonDragLisener();
        zoomButtonDragLisener();
        scaleViewLisener();
        delButtonLisener();
    }

    /**
     * Clears the layout's scale, rotation and translation and, outside readonly mode, returns
     * every child to scale 1 and deltaScale to 1. The translation resets go through the overridden
     * setters, so they have no effect while isLockChanged is set.
     */
    public void resetView()
    {
        setScaleX(1f);
        setScaleY(1f);
        setRotation(0);
        setTranslationX(0);
        setTranslationY(0);

        if (isReadonly)
        {
            return;
        }

        deleteButton.setScaleX(1f);
        deleteButton.setScaleY(1f);
        btn1.setScaleX(1f);
        btn1.setScaleY(1f);
        btn2.setScaleX(1f);
        btn2.setScaleY(1f);
        zoomButton.setScaleX(1f);
        zoomButton.setScaleY(1f);
        rotateButton.setScaleX(1f);
        rotateButton.setScaleY(1f);
        deltaScale = 1f;
    }

    private void scaleViewLisener() {
        setOnTouchListener(new CXEMultiTouchListener());
    }

    private void delButtonLisener() {
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback must have been given through setCallback before the delete handle is
                // tapped.
                callback.close();
            }
        });
    }

    private void rotateButtonDragLisener() {

        rotateButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Returning false leaves the event unconsumed while the layout is locked.
                if (isLockChanged)
                    return false;


                boolean isPressSuc = false;

                final int action = event.getAction();
                final float x = event.getRawX();
                final float y = event.getRawY();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        oldx = x;
                        oldy = y;
                        isPressSuc = true;

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        directionCorrect(CXEScaleLayout.this);
                        borderColor = Color.WHITE;
                        invalidate();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The centre is read from the markers' current screen positions, which
                        // move as the layout rotates and scales.
                        getCenter();
                        // oldx and oldy are not updated during the hold, so the motion made while
                        // locked is applied on the first move after the hold ends.
                        if (lockRate) {
                            isPressSuc = true;
                            break;
                        }
                        rotateScaleView(oldx, oldy, x, y);

                        float rotate = getRotation();
                        float tmpRotate = Math.abs(rotate % 90f);
                        // Java's % keeps the sign, so abs treats -89.7 and 89.7 alike; for
                        // example, a rotation of 180.3 gives 0.3, which is within 0.5 of a right
                        // angle.
                        if (tmpRotate <= 0.5f || tmpRotate >= 89.5f) {

                            lockRate = true;

                            borderColor = CXECommonDefine.getInstance().getColor().ImageViewSelected;
                            invalidate();

                            // The timer clears the hold on a background thread after 300 ms; the
                            // highlight stays until a later move or the release.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    lockRate = false;
                                }
                            }, 300);
                        } else {
                            borderColor = Color.WHITE;
                            invalidate();
                            lockRate = false;
                        }

                        bEdit = true;
                        oldx = x;
                        oldy = y;

                        isPressSuc = true;
                        break;

                    default:
                        isPressSuc = true;
                        break;
                }

                return isPressSuc;
            }
        });
    }

    private void getCenter() {

        int[] location = new int[2];
        btn1.getLocationOnScreen(location);

        int[] location2 = new int[2];
        btn2.getLocationOnScreen(location2);

        // Integer arithmetic truncates the midpoint to whole pixels; for example, x locations 100
        // and 301 give 200.
        center = new PointF((location[0] + location2[0]) / 2, (location[1] + location2[1]) / 2);
    }

    private void zoomButtonDragLisener() {

        zoomButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (isLockChanged)
                    return false;

                boolean isPressSuc = false;

                final int action = motionEvent.getAction();
                final float x = motionEvent.getRawX();
                final float y = motionEvent.getRawY();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        oldx = x;
                        oldy = y;
                        isPressSuc = true;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // On release or cancel the zoom handle leaves the event unconsumed.
                        return false;

                    case MotionEvent.ACTION_MOVE:

                        rotateAndScale(oldx, oldy, x, y);
                        bEdit = true;
                        oldx = x;
                        oldy = y;

                        isPressSuc = true;
                        break;
                    default:
                        isPressSuc = true;
                        break;
                }
                return isPressSuc;
            }

        });
    }

    //通过触摸计算出旋转角度
    private void rotateScaleView(float x, float y, float xx, float yy) {

        PointF firstPointF = new PointF(x, y);
        PointF lastPointF = new PointF(xx, yy);
        // center is only set by getCenter, which the rotate listener calls before this on each
        // move.
        PointF centerPoint = center;

        rotateView(firstPointF, lastPointF, centerPoint, this);
    }

    //缩放
    private void rotateAndScale(float x, float y, float xx, float yy) {
        PointF firstPointF = new PointF(x, y);
        PointF lastPointF = new PointF(xx, yy);

        int[] location = new int[2];
        // The layout scales about its pivot, which stays in place on screen, so the pivot is the centre.
        ((View) this.getParent()).getLocationOnScreen(location);
        // The parent's screen position, plus this layout's offset within it, plus the pivot gives
        // the pivot in raw screen coordinates, matching getRawX and getRawY.
        PointF centerPoint = new PointF(location[0] + this.getX() + this.getPivotX(), location[1] + this.getY() + this.getPivotY());

        scaleView(firstPointF, lastPointF, centerPoint, this);
    }

    /**
     * Maps two points, coord[0..1] and coord[2..3], from the descendant's space toward this layout
     * by applying each view's matrix and position while walking up the parents, then rounds them
     * in place. Returns the descendant's own scaleX; coord needs at least four entries.
     */
    float getDescendantCoordRelativeToSelf(View descendant, float[] coord) {
        float[] values = new float[]{coord[0], coord[1], coord[2], coord[3]};
        Matrix matrix = descendant.getMatrix();
        matrix.mapPoints(values);
        float scaleX = 1.0f * descendant.getScaleX();
        values[0] += descendant.getLeft();
        values[1] += descendant.getTop();
        values[2] += descendant.getLeft();
        values[3] += descendant.getTop();

        ViewParent viewParent = descendant.getParent();
        // The walk stops on reaching this layout, so its own transform is not applied; it also
        // ends at any parent that is not a View.
        while (viewParent instanceof View && viewParent != this) {
            final View view = (View) viewParent;
            matrix = view.getMatrix();
            matrix.mapPoints(values);
            values[0] += (view.getLeft() - view.getScrollX());
            values[1] += (view.getTop() - view.getScrollY());
            values[2] += (view.getLeft() - view.getScrollX());
            values[3] += (view.getTop() - view.getScrollY());
            viewParent = view.getParent();
        }
        coord[0] = Math.round(values[0]);
        coord[1] = Math.round(values[1]);
        coord[2] = Math.round(values[2]);
        coord[3] = Math.round(values[3]);
        return scaleX;
    }

    //触摸缩放函数
    private void scaleView(PointF firstPointF, PointF lastPointF, PointF centerPointF, View view) {

        float x = firstPointF.x - centerPointF.x;
        float y = firstPointF.y - centerPointF.y;
        float xx = lastPointF.x - centerPointF.x;
        float yy = lastPointF.y - centerPointF.y;

        double previousLen = Math.sqrt(x * x + y * y);
        double newLen = Math.sqrt(xx * xx + yy * yy);
        // The factor is the ratio of the touch point's distances from the centre; moving from 100
        // px to 120 px away gives 1.2.
        float f = (float) (newLen / previousLen);

        float scale = view.getScaleX() * f;
        // For example, a current scale of 1.8 times 1.2 is 2.16, which is clamped to 2.
        scale = Math.max(minimumScale, Math.min(maximumScale, scale + 0));  //防止缩放倍数超出规定范围

        view.setScaleX(scale);
        view.setScaleY(scale);
        // The handles are counter-scaled so they keep their size as the layout grows or shrinks.
        setDeltaScale(scale);
    }

    //触摸旋转函数
    private void rotateView(PointF firstPointF, PointF lastPointF, PointF centerPointF, View view) {

        float x = firstPointF.x - centerPointF.x;
        float y = firstPointF.y - centerPointF.y;

        double previousLen = Math.sqrt(x * x + y * y);
        float xx = lastPointF.x - centerPointF.x;
        float yy = lastPointF.y - centerPointF.y;

        double newLen = Math.sqrt(xx * xx + yy * yy);

        // The dot product over the product of the lengths gives the cosine of the swept angle.
        float cos = (x * xx + y * yy) / (float) (previousLen * newLen);
        //限制在acos的定义域内
        if (cos > 1f) {
            cos = 1f;
        } else if (cos < -1f) {
            cos = -1f;
        }

        // acos yields 0 to 180 degrees, so the sign comes from the cross product below.
        float rotation = (float) Math.toDegrees(Math.acos(cos));

        // With screen y pointing down, a positive cross product is a clockwise turn, which matches
        // positive View rotation; from (100, 0) to (0, 100) relative to the centre gives cos 0, so
        // 90 degrees, and a cross product of 10000, so +90.
        float direction = x * yy - xx * y > 0 ? 1 : -1;

        rotation *= direction;
        rotation += view.getRotation();
        view.setRotation(adjustAngle(rotation));
    }

    /**
     * Wraps by a single 360-degree step toward [-180, 180]; for example, 170 + 20 = 190 becomes
     * -170 and -200 becomes 160.
     */
    private static float adjustAngle(float degrees) {
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else if (degrees < -180.0f) {
            degrees += 360.0f;
        }

        return degrees;
    }

    /**
     * Snaps to the nearest multiple of 90 only when the remainder's magnitude is at most 2. For
     * example, 91.5 becomes 90 and -1.5 becomes 0, while 88.5 stays as is because its remainder is
     * 88.5.
     */
    private void directionCorrect(View view) {
        float rotation = view.getRotation();
        int times = Math.round(rotation / 90f);

        if (Math.abs(rotation % 90f) <= 2) {
            rotation = times * 90f;
        }

        view.setRotation(rotation);
    }

    @Override
    public void setTranslationX(float translationX) {
        // Translation is frozen while locked, and any translation that is applied counts as an
        // edit.
        if (isLockChanged)
            return;

        super.setTranslationX(translationX);
        bEdit = true;
    }

    @Override
    public void setTranslationY(float translationY) {
        if (isLockChanged)
            return;

        super.setTranslationY(translationY);
        bEdit = true;
    }


}
