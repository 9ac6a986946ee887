/*
 * Draws a draggable range bar on the timeline: a left handle, a center bar and a right handle,
 * placed from a start time (position) and a length (duration) that the listener converts to track
 * pixels. Dragging the left touch area shifts the start and keeps the length, while dragging the
 * right touch area resizes the center bar and so changes the length. During a drag it seeks the
 * delegate, moves its label line and auto-scrolls near the screen edges. On release it reads the
 * times back from the center bar's pixels. The listener and delegate are dereferenced without null
 * checks, so both must be set before showCGTrackView or any touch.
 */
package com.ixnevex.cxeeditor.impl.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXEAppConstants;
import com.ixnevex.cxeeditor.impl.CXETimlineViewDelegate;
import com.ixnevex.cxeeditor.impl.utils.CXEDisplayUtil;

public class CXETimelineCGTrackView extends LinearLayout {
    private ImageView ivLeft, ivRightLeft, ivRightRight;
    private View viewCenter, viewLeft, viewRight;
    private RelativeLayout re, reRight;
    /**
     * Two dp in pixels. The center bar is drawn this much wider on each side than the span it
     * covers, and the start and end times are read back from inside it.
     */
    private double margin;
    private CXETimelineCGTrackListener listener;
    /**
     * Raw screen x of the last handled touch for each handle. Moves are measured from here, and
     * the value is shifted by any auto-scroll.
     */
    private int lastLeftX, lastRightX;
    private CXETimlineViewDelegate timlineViewDelegate;
    /**
     * Recomputed on every ACTION_DOWN, and the two handles use it differently: the left drag caps
     * the center bar's right edge with it, while the right drag uses it as the track end when
     * building centerMaxWidth.
     */
    private double RightEnd;//view移动左右的两个边界
    /**
     * Width limits for the right drag: at least one time unit after position, at most up to the
     * data end, each plus 2 * margin.
     */
    private double centerMinWidth, centerMaxWidth;//view变化的宽度的最大最小值
    private Context context;

    /**
     * Start and length are kept in time units, not pixels, so zoom and showCGTrackView can lay
     * them out again at any scale.
     */
    private double position;
    private double duration;
    /**
     * Set by any drag move that actually shifts a handle; cleared only by showCGTrackView.
     */
    private boolean isChanged = false;


    /**
     * Inflation must come first because findView looks the children up in the inflated layout, and
     * setListener and setView both use them.
     */
    public CXETimelineCGTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        margin = CXEDisplayUtil.dip2px(context, 2);
        View view = LayoutInflater.from(context).inflate(R.layout.mv_cg_trackview, this);
        findView(view);
        setListener();
        setView();
    }

    /**
     * Collapses the re container to zero width; setViewFromData or reset restores MATCH_PARENT.
     */
    public void hideView() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) re.getLayoutParams();
        param.width = 0;
        re.setLayoutParams(param);
    }

    /**
     * Lays the handles out again from the stored position and duration, so the pixels follow
     * whatever mapping the listener returns now.
     */
    public void zoom() {
        setViewFromData();
    }

    /**
     * Bridge to the scrolling track: converts time to track x and back, and lets a drag disable,
     * nudge, move or reset the scroll.
     */
    interface CXETimelineCGTrackListener {
        void setScrollEnable(boolean b);

        double getTimePositionInVideoTrack(double time);

        double getTimeThisScrollX(double x);

        void setScrollBy(int x);

        void setScrollTo(int x);

        void resetScroll();
    }

    /**
     * True once a handle has moved since the last showCGTrackView.
     */
    public boolean isChanged() {
        return isChanged;
    }

    public double getPosition() {
        return position;
    }

    public double getDuration() {
        return duration;
    }

    /**
     * Track pixel of the range start; getEndScrollX gives the pixel of position + duration.
     */
    public double getStartScrollX() {
        return listener.getTimePositionInVideoTrack(position);
    }

    public double getEndScrollX() {
        return listener.getTimePositionInVideoTrack(position + duration);
    }

    private void setReWidth() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) re.getLayoutParams();
        param.width = LayoutParams.MATCH_PARENT;
        re.setLayoutParams(param);
    }

    /**
     * Shows the bar for a new range: clears isChanged, stores the times and lays out all three
     * parts, then reset refreshes the label line, the scroll and the end arrow.
     */
    public void showCGTrackView(double position, double duration) {
        this.isChanged = false;
        this.position = position;
        this.duration = duration;
        setViewFromData();
        setVisibility(View.VISIBLE);
        updateViewCenterWidth(position, duration);
        reset();
    }

    // 数据到view
    private void setViewFromData() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) re.getLayoutParams();
        param.width = LayoutParams.MATCH_PARENT;
        re.setLayoutParams(param);

        // Both edges come from the listener in track pixels, and the layout below adds fixed
        // offsets to them.
        double start = listener.getTimePositionInVideoTrack(position);
        double end = listener.getTimePositionInVideoTrack(position + duration);
        // Left
        LinearLayout.LayoutParams paramLeft = (LinearLayout.LayoutParams) ivLeft.getLayoutParams();
        // Worked example with start 100, end 300 and margin 4: the ivLeft margin is 110, the
        // center width 208 and the viewRight margin 285.
        paramLeft.leftMargin = (int) (45 + start - 35);
        ivLeft.setLayoutParams(paramLeft);
        RelativeLayout.LayoutParams paramRight = (RelativeLayout.LayoutParams) viewLeft.getLayoutParams();
        // Aligns the right edge of the left touch area with the right edge of ivLeft.
        paramRight.leftMargin = paramLeft.leftMargin + paramLeft.width - paramRight.width;
        viewLeft.setLayoutParams(paramRight);
        // Center
        LinearLayout.LayoutParams paramCenter = (LinearLayout.LayoutParams) viewCenter.getLayoutParams();
        paramCenter.width = (int) (end - start + margin * 2);
        viewCenter.setLayoutParams(paramCenter);
        // Right
        RelativeLayout.LayoutParams paramRe = (RelativeLayout.LayoutParams) viewRight.getLayoutParams();
        paramRe.leftMargin = (int) end - 15;
        viewRight.setLayoutParams(paramRe);
    }

    public void setTimlineViewDelegate(CXETimlineViewDelegate timlineViewDelegate) {
        this.timlineViewDelegate = timlineViewDelegate;
    }

    public void setTimelineCGTrackListener(CXETimelineCGTrackListener listener) {
        this.listener = listener;
    }

    /**
     * Derives the center width and the right touch area again from times and leaves the left
     * handle where it is; used after a left drag and in showCGTrackView.
     */
    private void updateViewCenterWidth(double position, double duration) {
        double start = listener.getTimePositionInVideoTrack(position);
        double end = listener.getTimePositionInVideoTrack(position + duration);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewCenter.getLayoutParams();
        param.width = (int) (end - start + margin * 2);
        viewCenter.setLayoutParams(param);

        // Right
        RelativeLayout.LayoutParams paramRe = (RelativeLayout.LayoutParams) viewRight.getLayoutParams();
        paramRe.leftMargin = (int) end - 15;
        viewRight.setLayoutParams(paramRe);
    }

    /**
     * Fixes the handle and bar sizes in raw pixels, not dp.
     */
    private void setView() {
        // Left
        LinearLayout.LayoutParams paramLeft = (LinearLayout.LayoutParams) ivLeft.getLayoutParams();
        paramLeft.width = 35;
        paramLeft.height = paramLeft.width;
        ivLeft.setLayoutParams(paramLeft);

        // Center
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewCenter.getLayoutParams();
        param.height = 20;
        viewCenter.setLayoutParams(param);

        // Right
        LinearLayout.LayoutParams paramRight = (LinearLayout.LayoutParams) reRight.getLayoutParams();
        paramRight.width = 40;
        paramRight.height = paramRight.width;
        reRight.setLayoutParams(paramRight);
        RelativeLayout.LayoutParams paramRe = (RelativeLayout.LayoutParams) viewRight.getLayoutParams();
        paramRe.leftMargin = viewCenter.getLeft() + paramRight.width - 15;
        viewRight.setLayoutParams(paramRe);
    }

    private void findView(View view) {
        ivLeft = (ImageView) view.findViewById(R.id.mv_cg_track_iv_left);
        viewCenter = view.findViewById(R.id.mv_cg_track_view);
        reRight = (RelativeLayout) view.findViewById(R.id.mv_cg_track_iv_right);
        ivRightLeft = (ImageView) view.findViewById(R.id.mv_cg_track_iv_right_left);
        ivRightRight = (ImageView) view.findViewById(R.id.mv_cg_track_iv_right_right);
        viewLeft = view.findViewById(R.id.view_left);
        viewRight = view.findViewById(R.id.view_right);
        re = (RelativeLayout) view.findViewById(R.id.re1);
    }

    /**
     * Only viewLeft and viewRight receive drag listeners.
     */
    private void setListener() {
        viewLeft.setOnTouchListener(touchListenerLeft);
        viewRight.setOnTouchListener(touchListenerRight);
    }

    // 左侧的view的触摸事件
    View.OnTouchListener touchListenerLeft = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true only when a move is clamped to zero; every other path returns false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Disables track scrolling for the drag and fixes RightEnd from the data
                    // duration. For example, a data end at pixel 500 with margin 4 gives 500 + 45
                    // + 45 - 35 - 4 = 551.
                    lastLeftX = (int) event.getRawX();
                    listener.setScrollEnable(false);
                    double RTime = timlineViewDelegate.getDataDuration();
                    RightEnd = listener.getTimePositionInVideoTrack(RTime);
                    RightEnd = RightEnd + 45 + 45 - 35 - margin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastLeftX;
                    LinearLayout.LayoutParams paramLeft = (LinearLayout.LayoutParams) ivLeft.getLayoutParams();
                    // Clamps the move so ivLeft's margin never drops below 10 and the center bar's
                    // right edge never passes RightEnd; reaching the right limit hides
                    // ivRightRight.
                    if (paramLeft.leftMargin + dx <= 10) {
                        dx = 10 - paramLeft.leftMargin;
                    }
                    if (viewCenter.getRight() + dx > RightEnd) {
                        dx = (int) RightEnd - viewCenter.getRight();
                        ivRightRight.setVisibility(View.GONE);
                    } else {
                        ivRightRight.setVisibility(View.VISIBLE);
                    }

                    // A fully clamped move is consumed without changing the layout, the time or
                    // lastLeftX.
                    if (dx == 0) {
                        return true;
                    }
                    paramLeft.leftMargin += dx;
                    ivLeft.setLayoutParams(paramLeft);
                    lastLeftX = (int) event.getRawX();
                    v.postInvalidate();

                    // The new start is read back from the center bar's left edge, so the length in
                    // time stays the same.
                    double startTime = getStartTime();
                    position = startTime;

                    timlineViewDelegate.seek(position, true, false, false);
                    // 辅助线
                    // 改变状态，是否已经移
                    lastLeftX = lastLeftX - setLabelLineStart(lastLeftX);
                    isChanged = true;

                    // left-view
                    RelativeLayout.LayoutParams paramRight = (RelativeLayout.LayoutParams) viewLeft.getLayoutParams();
                    paramRight.leftMargin += dx;
                    viewLeft.setLayoutParams(paramRight);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.setScrollEnable(true);

                    // On release it reads the start once more and lays out the center and right
                    // parts again from times.
                    startTime = getStartTime();
                    position = startTime;
                    updateViewCenterWidth(position, duration);
                    reset();
                    break;
            }
            return false;
        }
    };

    // 右侧的view的触摸事件
    View.OnTouchListener touchListenerRight = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRightX = (int) event.getRawX();
                    listener.setScrollEnable(false);
                    // The minimum is the pixel span of one time unit after position plus 2 *
                    // margin: start 100 and position + 1 at 160 with margin 4 give 68. The maximum
                    // runs from start to the data end, for example 500 - 100 + 8 = 408.
                    centerMinWidth = listener.getTimePositionInVideoTrack(position + 1);
                    double startMin = listener.getTimePositionInVideoTrack(position);
                    centerMinWidth = centerMinWidth - startMin + margin * 2;
                    double end = timlineViewDelegate.getDataDuration();
                    RightEnd = listener.getTimePositionInVideoTrack(end);
                    centerMaxWidth = RightEnd - startMin + 2 * margin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastRightX;
                    LinearLayout.LayoutParams paramMid = (LinearLayout.LayoutParams) viewCenter.getLayoutParams();
                    // Keeps the center width between the two limits, hiding ivRightLeft at the
                    // minimum and ivRightRight at the maximum.
                    if (paramMid.width + dx < centerMinWidth) {
                        dx = (int) centerMinWidth - paramMid.width;
                        ivRightLeft.setVisibility(View.GONE);
                    } else {
                        ivRightLeft.setVisibility(View.VISIBLE);
                    }

                    if (paramMid.width + dx > centerMaxWidth) {
                        dx = (int) centerMaxWidth - paramMid.width;
                        ivRightRight.setVisibility(View.GONE);
                    } else {
                        ivRightRight.setVisibility(View.VISIBLE);
                    }

                    if (dx == 0) {
                        return true;
                    }
                    paramMid.width += dx;
                    viewCenter.setLayoutParams(paramMid);
                    lastRightX = (int) event.getRawX();

                    // The length follows from the bar's right edge, and the playhead is sought to
                    // the new end.
                    double endTime = getEndTime();
                    duration = endTime - position;
                    timlineViewDelegate.seek(endTime, true, false, false);

                    // 辅助线
                    // 改变状态，是否已经移
                    lastRightX = lastRightX - setLabelLineend(lastRightX);
                    isChanged = true;

                    // Right-View
                    RelativeLayout.LayoutParams paramRight = (RelativeLayout.LayoutParams) viewRight.getLayoutParams();
                    // Shifts the right touch area by the same dx so it stays at the bar's end.
                    paramRight.leftMargin += dx;
                    viewRight.setLayoutParams(paramRight);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.setScrollEnable(true);
                    // Only duration changes on release; position and the left side stay as they
                    // were.
                    duration = getEndTime() - position;
                    reset();
                    break;
            }
            return false;
        }
    };

    /**
     * Inverse of the layout: the bar's left edge plus margin, less the fixed offset of 45,
     * converted to time by the listener.
     */
    private double getStartTime() {
        double position = viewCenter.getLeft() + margin;
        position = position - 45;
        return listener.getTimeThisScrollX(position);
    }

    /**
     * Restores the label line, the scroll and the re width. It hides ivRightRight when the range
     * ends within 0.1 of the data duration.
     */
    private void reset() {
        timlineViewDelegate.resetLabelLinePosition();
        listener.resetScroll();
        if (position + duration >= timlineViewDelegate.getDataDuration() - 0.1) {
            ivRightRight.setVisibility(View.GONE);
        } else {
            ivRightRight.setVisibility(View.VISIBLE);
        }
        setReWidth();
    }

    private double getEndTime() {
        double position = viewCenter.getRight() - margin;
        position = position - 45;
        return listener.getTimeThisScrollX(position);
    }

    /**
     * Auto-scrolls by 20 when the touch is within 100 pixels of either screen edge and returns
     * that shift. It then places the label line at the bar's on-screen left plus margin, adjusted
     * by the same shift.
     */
    private int setLabelLineStart(int x) {
        int distance = 0;
        if (x < 100) {
            listener.setScrollBy(-20);
            distance = -20;
        } else if (x > CXEAppConstants.screenWidth - 100) {
            listener.setScrollBy(20);
            distance = 20;
        }

        int[] location = new int[2];
        viewCenter.getLocationOnScreen(location);
        int centerLocation = location[0] + (int) margin;

        timlineViewDelegate.changeLabelLinePosition(centerLocation + distance);
        return distance;
    }

    /**
     * Same edge auto-scroll as setLabelLineStart, but the label line is placed at the bar's end.
     */
    private int setLabelLineend(int x) {
        int distance = 0;
        if (x < 100) {
            listener.setScrollBy(-20);
            distance = -20;
        } else if (x > CXEAppConstants.screenWidth - 100) {
            listener.setScrollBy(20);
            distance = 20;
        }

        int[] location = new int[2];
        viewCenter.getLocationOnScreen(location);
        // The label line goes at the end on screen: the center's right edge minus margin.
        int centerLocation = location[0] + viewCenter.getWidth() - (int) margin;

        timlineViewDelegate.changeLabelLinePosition(centerLocation + distance);
        return distance;
    }
}
