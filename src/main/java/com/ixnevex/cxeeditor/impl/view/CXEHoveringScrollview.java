/*
 * A horizontal scroll view that reports its scroll position to an OnScrollListener and turns
 * two-finger gestures into zoom callbacks. While one finger moves, onTouchEvent reports positions
 * directly. After the finger lifts, a Handler reads getScrollX every 15 ms until the position
 * stops changing, so the listener also hears the fling settle and gets a last call with
 * isScrolling false. Two-pointer events from either onInterceptTouchEvent or onTouchEvent go to
 * scaleWithFinger, which sets isZoom and tracks finger spacing in beforeLenght and afterLenght.
 * isZoom stays set until the next ACTION_DOWN, so the rest of a pinch stays with this view.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.ixnevex.cxeeditor.impl.CXEAppConstants;

public class CXEHoveringScrollview extends HorizontalScrollView {

    /**
     * Set true on touch down and recomputed on each poll tick; it is the isScrolling value passed
     * to the listener by the poll.
     */
    private boolean isScrollIng = false;
    private int lastScrollX;

    private OnScrollListener onScrollListener;

    private boolean enableScroll = true;

    /**
     * True between ACTION_DOWN and ACTION_UP; while it is true the poll keeps rescheduling even if
     * the position has not moved.
     */
    private boolean isDown = false;

    private float beforeLenght;// 缩放前两指之间的距离
    private float afterLenght;// 缩放后两指之间的距离

    /**
     * Cleared for good once the listener throws inside the poll; from then on every poll message
     * returns at once, so polling stops.
     */
    private boolean canUse = true;

    // 是否处于两指缩放中
    private boolean isZoom = false;


    public CXEHoveringScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 滚动距离到达监听
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollX = CXEHoveringScrollview.this.getScrollX();
            if (!canUse)
                return;
            // 判断当前是否滚动完毕停止
            if (lastScrollX != scrollX || isDown) {
                // Storing the reading before rescheduling gives the next tick something to compare
                // against: readings 120 then 180 keep polling, while two equal readings in a row
                // end the loop.
                lastScrollX = scrollX;
                handler.sendMessageDelayed(handler.obtainMessage(), 15);
                isScrollIng = true;
            } else {
                isScrollIng = false;
            }

            try {
                // Each tick reports with isTimer true, including the final one where isScrolling
                // is false, so the listener can tell poll reports from the move reports sent by
                // onTouchEvent.
                if (onScrollListener != null) {
                    // 通知当前滚动位置
                    onScrollListener.onScroll(scrollX, isScrollIng, true);

                }
            } catch (Exception e) {
                canUse = false;
            }
        }
    };

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    /**
     * The request is renewed on every event because ViewGroup resets the disallow-intercept flag
     * when a new ACTION_DOWN arrives.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 根据是否允许滚动来确定是否拦截滚动事件
        super.requestDisallowInterceptTouchEvent(!enableScroll);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any event with two pointers down is taken from the children and fed to the pinch
        // tracker; after one finger lifts, isZoom keeps taking events until a fresh ACTION_DOWN
        // clears it.
        if (ev.getPointerCount() == 2) {
            scaleWithFinger(ev);
            return true;
        }
        // The reset on down must come before the isZoom check, or a new gesture after a pinch
        // would still be swallowed.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isZoom = false;
        }

        if (isZoom) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Receives scroll reports from both the touch path and the poll, plus zoomPre when a second
     * finger lands, zoomIng for each move step with a direction and a size, and zoomEnd when a
     * finger lifts.
     */
    public interface OnScrollListener {
        void onScroll(int curPos, boolean isScrolling, boolean isTimer);

        void zoomEnd();

        void zoomPre();

        void zoomIng(boolean isLager, double zoomval);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() == 2) {
            scaleWithFinger(ev);
            return true;
        }

        // While a pinch is active, single-pointer events skip the scroll reporting below and go
        // straight to the default scrolling behaviour.
        if (isZoom) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                isScrollIng = true;

                break;
            case MotionEvent.ACTION_MOVE:
                // 滚动时调用滚动接口监听
                if (onScrollListener != null) {
                    lastScrollX = this.getScrollX();
                    onScrollListener.onScroll(lastScrollX, true, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The first poll tick is posted before isDown is cleared; by the time it runs 15
                // ms later isDown is false, so polling goes on only while the fling still moves
                // the view.
                handler.sendMessageDelayed(handler.obtainMessage(), 15);
                isDown = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onScrollListener.zoomEnd();
                break;
        }


        return super.onTouchEvent(ev);
    }

    /**
     * Reads pointer index 1, so it needs at least two pointers; both callers pass only events with
     * exactly two. The spacing is the straight-line distance between pointer 0 and pointer 1.
     */
    public void scaleWithFinger(MotionEvent event) {
        //两指坐标差
        float offsetX = event.getX(1) - event.getX(0);
        float offsetY = event.getY(1) - event.getY(0);
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                beforeLenght = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting spacing when the second finger lands and marks the gesture
                // as a zoom, so the interceptor keeps claiming its events.
                beforeLenght = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);

                onScrollListener.zoomPre();
                isZoom = true;
                break;


            case MotionEvent.ACTION_MOVE:
                afterLenght = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);//获得移动后的距离
                float gapLenght = afterLenght - beforeLenght;//变化的长度

                // No change in spacing sends no callback. A zero baseline is replaced by the
                // current spacing, so the first real step is not measured from zero.
                if (gapLenght == 0) {
                    break;
                }

                if (beforeLenght == 0) {
                    beforeLenght = afterLenght;
                    break;
                }


                // A jump of more than 100 pixels in one step is not reported and only resets the
                // baseline; for example, spacing going from 200 to 350 sends nothing.
                if (Math.abs(gapLenght) > 100) {
                    beforeLenght = afterLenght;
                    break;
                }

                if (gapLenght > 0) {
                    // Every 15 pixels of change count as one zoomSizeStep. Spreading from 200 to
                    // 230 gives 30 / 15 = 2 step units with isLager true, and the baseline then
                    // moves to 230 so the next step is measured from there.
                    double zoomval = (gapLenght / 15.0 * CXEAppConstants.zoomSizeStep);

                    onScrollListener.zoomIng(true, zoomval);
                    beforeLenght = afterLenght;


                } else if (gapLenght < 0) {//缩小
                    // Shrinking reports the magnitude with isLager false; for example, 230 to 215
                    // gives 1 step unit.
                    double zoomval = (gapLenght * -1 / 15.0 * CXEAppConstants.zoomSizeStep);

                    onScrollListener.zoomIng(false, zoomval);
                    beforeLenght = afterLenght;
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                onScrollListener.zoomEnd();

                break;

        }
    }

}
