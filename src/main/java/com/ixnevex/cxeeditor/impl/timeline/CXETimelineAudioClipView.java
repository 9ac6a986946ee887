/*
 * Draws one audio clip on an editing timeline and turns touch gestures on it into move and trim
 * calls on a CXETimlineViewDelegate. setClicpData reads the clip's position, duration and trim
 * from the delegate, converts times to pixels through the listener's getScrollX, and sizes the
 * child views from those values. A long press and drag on the body moves the whole clip, and the
 * two side handles trim its start or end. Both gestures auto-scroll near the screen edges and
 * finish by calling reset. The delegate and the listener must both be set before setClicpData,
 * zoom or any touch, because every path dereferences them without checks.
 */
package com.ixnevex.cxeeditor.impl.timeline;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXEAppConstants;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.CXETimlineViewDelegate;

/**
 * A RelativeLayout whose inflated content is positioned by layout params: reAll's leftMargin is
 * the clip's start pixel, and the width of linOut is the clip's on-screen length.
 */
public class CXETimelineAudioClipView extends RelativeLayout {

    private CXETimlineViewDelegate timlineViewDelegate;
    private Context                context;
    private Handler                handler;
    private RelativeLayout         reLfet;
    private RelativeLayout         reRight;
    private RelativeLayout         reAll;
    private LinearLayout           linOut;
    private ImageView              ivLeftLeft;
    private ImageView              ivLeftRight;
    private ImageView              ivRightLeft;
    private ImageView              ivRightRight;
    private View                   viewTop;
    private View                   viewBottom;
    private View                   viewIn;
    private TextView               tvName;


    /**
     * Holds the outline visibility last chosen by a caller; it starts as GONE, so isShowOut is
     * false until setOutVisibility(View.VISIBLE) is called.
     */
    private int                          visibility = View.GONE;
    private CXETimelineAudioClipViewListener callback;
    /**
     * The clip being drawn; it is null until setClicpData runs, and the delegate is queried with
     * it on every redraw and gesture.
     */
    private CXETimelineClipDataHandle        clipDataHandle;


    public CXETimelineAudioClipView(Context context) {
        super(context);
        this.context = context;
        this.handler = new Handler();
        View view = View.inflate(context, R.layout.mv_timeline_audio_clip       , this);
        findView(view);
        setView();
        setListener();
    }

    /**
     * Rebuilds the layout from the stored clip, so the pixel positions pick up any change in the
     * listener's time-to-pixel mapping; setClicpData must have run first.
     */
    public void zoom() {
        updateAudioView(null);
    }

    /**
     * Start pixel of the clip on the timeline, taken from reAll's left margin rather than from the
     * clip's time.
     */
    public double getStartX() {
        RelativeLayout.LayoutParams paramsAll = (RelativeLayout.LayoutParams) reAll.getLayoutParams();
        return paramsAll.leftMargin;
    }

    /**
     * Adds viewTop's laid-out width, which setClicpData and the trim handlers keep equal to the
     * clip's pixel length; before the first layout pass getWidth is 0, so the result equals
     * getStartX.
     */
    public double getEndX() {
        RelativeLayout.LayoutParams paramsAll = (RelativeLayout.LayoutParams) reAll.getLayoutParams();
        return paramsAll.leftMargin + viewTop.getWidth();
    }

    /**
     * Runs after every completed move or trim, letting the listener and the delegate restore their
     * scroll and label-line state for this clip.
     */
    private void reset() {
        callback.resetScroll(clipDataHandle);
        timlineViewDelegate.resetLabelLinePosition();
    }

    /**
     * Outer handle icons follow the delegate's trim-in and trim-out validity flags. The inner
     * icons are hidden when the clip cannot be shortened any further, e.g. duration 1.0 and
     * minimum 1.0 give little = true.
     */
    private void updateFlage() {
        if (timlineViewDelegate.getClipTrimInValid(clipDataHandle)) {
            ivLeftLeft.setVisibility(View.VISIBLE);
        } else {
            ivLeftLeft.setVisibility(View.GONE);
        }
        if (timlineViewDelegate.getClipTrimOutValid(clipDataHandle)) {
            ivRightRight.setVisibility(View.VISIBLE);
        } else {
            ivRightRight.setVisibility(View.GONE);
        }

        boolean little = timlineViewDelegate.getAudioClipDuration(clipDataHandle) <= timlineViewDelegate.getClipMinDuration(clipDataHandle);
        if(little) {
            ivLeftRight.setVisibility(View.GONE);
            ivRightLeft.setVisibility(View.GONE);
        } else  {
            ivLeftRight.setVisibility(View.VISIBLE);
            ivRightLeft.setVisibility(View.VISIBLE);
        }
    }

    public CXETimelineClipDataHandle getData() {
        return clipDataHandle;
    }

    public boolean isShowOut() {
        return visibility == View.VISIBLE;
    }

    /**
     * Besides showing or hiding the top and bottom bars and both handles, switches the inner bar
     * between a tall form (80) for VISIBLE and a short form (40) for any other value, each with a
     * mute variant when the clip volume is 0.
     */
    public void setOutVisibility(int visibility) {
        this.visibility = visibility;
        viewTop.setVisibility(visibility);
        viewBottom.setVisibility(visibility);
        reRight.setVisibility(visibility);
        reLfet.setVisibility(visibility);

        if(visibility == View.VISIBLE) {
            RelativeLayout.LayoutParams paramsIn = (RelativeLayout.LayoutParams) viewIn.getLayoutParams();
            paramsIn.height = 80;
            viewIn.setLayoutParams(paramsIn);
            if (timlineViewDelegate.getClipVolume(clipDataHandle) == 0) {
                viewIn.setBackgroundResource(R.drawable.audio_view_in_back_big_mute);
            } else {
                viewIn.setBackgroundResource(R.drawable.audio_view_in_back_big);
            }
        } else {
            RelativeLayout.LayoutParams paramsIn = (RelativeLayout.LayoutParams) viewIn.getLayoutParams();
            paramsIn.height = 40;
            viewIn.setLayoutParams(paramsIn);
            if (timlineViewDelegate.getClipVolume(clipDataHandle) == 0) {
                viewIn.setBackgroundResource(R.drawable.audio_view_in_back_mute);
            } else {
                viewIn.setBackgroundResource(R.drawable.audio_view_in_back);
            }
        }
    }

    public void setCallback(CXETimelineAudioClipViewListener callback) {
        this.callback = callback;
    }

    /**
     * A null handle means redraw the clip already stored; any other handle replaces it.
     */
    public void updateAudioView(CXETimelineClipDataHandle handle) {
        if(handle == null) {
            setClicpData(clipDataHandle);
        }else {
            setClicpData(handle);
        }
    }

    /**
     * Edge auto-scroll for moves: within 100 px of either screen edge it scrolls the timeline 20
     * px that way and returns the signed step; otherwise it returns 0. The caller subtracts the
     * result from lastX. For example, rawX 50 scrolls by -20 and sets lastX to 70, so a finger
     * held at 50 yields a further -20 delta on the next event. The label line is placed at
     * viewTop's on-screen left edge plus that step.
     */
    private double setMoveLabelLineStarte(double x) {
        int moveX = 20;
        if (x < 100) {
            callback.setScrollBy(-moveX);
            moveX = -moveX;
        } else if(x > CXEAppConstants.screenWidth - 100) {
            callback.setScrollBy(moveX);
        } else {
            moveX = 0;
        }

        int[] location = new int[2];
        viewTop.getLocationOnScreen(location);

        int x1 = location[0];
        timlineViewDelegate.changeLabelLinePosition(x1 + moveX);

        return moveX;
    }

    /**
     * Same edge auto-scroll as setMoveLabelLineStarte, except that the label line follows the
     * right edge of the clip when isLeft is false, so it tracks whichever handle is being dragged.
     */
    private double setLabelLineStart(boolean isLeft, double x) {
        int moveX = 20;
        if (x < 100) {
            callback.setScrollBy(-moveX);
            moveX = -moveX;
        } else if(x > CXEAppConstants.screenWidth - 100){
            callback.setScrollBy(moveX);
        } else {
            moveX = 0;
        }

        int[] location = new int[2];
        viewTop.getLocationOnScreen(location);

        int x1 = location[0];
        if (!isLeft) {
            x1 += viewTop.getWidth();
        }
        timlineViewDelegate.changeLabelLinePosition(x1 + moveX);

        return moveX;
    }

    /**
     * Farthest right the left handle may go: the time at which the remaining length equals the
     * minimum duration. For example, position 2, duration 5 and minimum 1 give time 6, converted
     * to a pixel x.
     */
    public double getLeftMax() {
        double time = timlineViewDelegate.getClipPosition(clipDataHandle) + timlineViewDelegate.getAudioClipDuration(clipDataHandle)
                - timlineViewDelegate.getClipMinDuration(clipDataHandle) ;
        return callback.getScrollX(time);
    }

    /**
     * Farthest left the right handle may go: the clip position plus the minimum duration, as a
     * pixel x.
     */
    public double getRightMax() {
        double time = timlineViewDelegate.getClipPosition(clipDataHandle) + timlineViewDelegate.getClipMinDuration(clipDataHandle);
        return callback.getScrollX(time);
    }

    /**
     * Stores the handle and lays the clip out from it. The margin and widths come from the
     * position and the on-timeline duration. The trim limits come from the trim-in value and the
     * physical duration.
     */
    public void setClicpData(CXETimelineClipDataHandle clipDataHandle) {
        this.clipDataHandle = clipDataHandle;
        double leftTime =  timlineViewDelegate.getClipTrimIn(clipDataHandle);
        double startTime = timlineViewDelegate.getClipPosition(clipDataHandle);
        double duration = timlineViewDelegate.getAudioClipDuration(clipDataHandle);
        double width = timlineViewDelegate.getClipPhysicalDuration(clipDataHandle);

        Log.i("clipdebug", "position----------->" + startTime);
        Log.i("clipdebug", "duration----------->" + duration);

        // x and x1 are the start and end pixels of the visible clip; their difference, truncated
        // to int, becomes the width shared by the outline and the bars.
        double x = callback.getScrollX(startTime);
        double x1 = callback.getScrollX(startTime + duration);

        // Pixel limits for trimming. audioStartX is where the clip would begin with zero trim-in,
        // clamped to time 0; audioEndX adds the physical duration to that unclamped start. For
        // example, position 10, trim-in 2 and physical duration 8 give the times 8 and 16.
        this.audioStartX = callback.getScrollX(startTime - leftTime < 0 ? 0 : startTime - leftTime);
        audioEndX = callback.getScrollX(startTime - leftTime + width);

        RelativeLayout.LayoutParams paramsAll = (RelativeLayout.LayoutParams) reAll.getLayoutParams();
        paramsAll.leftMargin = (int) x;
        reAll.setLayoutParams(paramsAll);


        RelativeLayout.LayoutParams paramsOut = (RelativeLayout.LayoutParams) linOut.getLayoutParams();
        int mw = (int) (x1 - x);
        paramsOut.width = mw;
        linOut.setLayoutParams(paramsOut);

        RelativeLayout.LayoutParams paramsIn = (RelativeLayout.LayoutParams) viewIn.getLayoutParams();
        // The inner bar is kept 10 px wider than the outline; both trim handlers change it by the
        // same amount, so the difference stays.
        paramsIn.width = mw + 10;
        viewIn.setLayoutParams(paramsIn);

        LinearLayout.LayoutParams paramsViewTop = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
        paramsViewTop.width = mw;
        viewTop.setLayoutParams(paramsViewTop);

        LinearLayout.LayoutParams paramsViewBottom = (LinearLayout.LayoutParams) viewBottom.getLayoutParams();
        paramsViewBottom.width = mw;
        viewBottom.setLayoutParams(paramsViewBottom);

        tvName.setText(timlineViewDelegate.getClipName(clipDataHandle));

        // Chooses the background from the stored visibility and the volume without touching the
        // heights that setOutVisibility set earlier.
        updateFlage();
        if (timlineViewDelegate.getClipVolume(clipDataHandle) == 0) {
            if(visibility == View.VISIBLE) {
                viewIn.setBackgroundResource(R.drawable.audio_view_in_back_big_mute);
            }else {
                viewIn.setBackgroundResource(R.drawable.audio_view_in_back_mute);
            }
        } else {
            if(visibility == View.VISIBLE) {
                viewIn.setBackgroundResource(R.drawable.audio_view_in_back_big);
            }else {
                viewIn.setBackgroundResource(R.drawable.audio_view_in_back);
            }
        }
    }

    /**
     * Must be called before setClicpData, zoom or any touch handling, because those paths call the
     * delegate directly.
     */
    public void setTimlineViewDelegate(CXETimlineViewDelegate timlineViewDelegate) {
        this.timlineViewDelegate = timlineViewDelegate;
    }

    private void findView(View view) {
        reLfet = (RelativeLayout) view.findViewById(R.id.mv_timeline_audio_clip_re_left);
        reRight = (RelativeLayout) view.findViewById(R.id.mv_timeline_audio_clip_re_right);
        reAll = (RelativeLayout) view.findViewById(R.id.mv_timeline_audio_clip_re_all);
        linOut = (LinearLayout) view.findViewById(R.id.mv_timeline_audio_clip_lin_out);
        ivLeftLeft = (ImageView) view.findViewById(R.id.mv_timeline_audio_clip_iv_left_left);
        ivLeftRight = (ImageView) view.findViewById(R.id.mv_timeline_audio_clip_iv_left_right);
        ivRightLeft = (ImageView) view.findViewById(R.id.mv_timeline_audio_clip_iv_right_left);
        ivRightRight = (ImageView) view.findViewById(R.id.mv_timeline_audio_clip_iv_right_right);
        viewTop = view.findViewById(R.id.mv_timeline_audio_clip_view_top);
        viewBottom = view.findViewById(R.id.mv_timeline_audio_clip_view_bottom);
        viewIn = view.findViewById(R.id.mv_timeline_audio_clip_view_in);
        tvName = (TextView) view.findViewById(R.id.mv_timeline_audio_clip_tv_name);
    }

    /**
     * Applies fixed pixel sizes: 45x88 handles, an 88 px outline, 4 px top and bottom bars and a
     * 40 px inner bar. reAll sits 60 px down, a margin that the move gesture drops to 0 and
     * restores on release.
     */
    private void setView() {
        viewBottom.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewClipFrame);
        viewTop.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewClipFrame);

        RelativeLayout.LayoutParams paramsLeft = (RelativeLayout.LayoutParams) reLfet.getLayoutParams();
        paramsLeft.width = 45;
        paramsLeft.height = 88;
        reLfet.setLayoutParams(paramsLeft);

        RelativeLayout.LayoutParams paramsAll = (RelativeLayout.LayoutParams) reAll.getLayoutParams();
        paramsAll.topMargin = 60;
        reAll.setLayoutParams(paramsAll);

        RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) reRight.getLayoutParams();
        paramsRight.width = 45;
        paramsRight.height = 88;
        reRight.setLayoutParams(paramsRight);

        RelativeLayout.LayoutParams paramsOut = (RelativeLayout.LayoutParams) linOut.getLayoutParams();
        paramsOut.height = 88;
        linOut.setLayoutParams(paramsOut);

        RelativeLayout.LayoutParams paramsIn = (RelativeLayout.LayoutParams) viewIn.getLayoutParams();
        paramsIn.height = 40;
        viewIn.setLayoutParams(paramsIn);

        LinearLayout.LayoutParams paramsTop = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
        paramsTop.height = 4;
        viewTop.setLayoutParams(paramsTop);

        LinearLayout.LayoutParams paramsBottom = (LinearLayout.LayoutParams) viewBottom.getLayoutParams();
        paramsBottom.height = 4;
        viewBottom.setLayoutParams(paramsBottom);
    }

    /**
     * The handles trim, a tap on reAll reports a click, and linOut handles both tap and long-press
     * drag.
     */
    private void setListener() {
        reLfet.setOnTouchListener(onTouchListenerLeft);
        reRight.setOnTouchListener(onTouchListenerRight);
        reAll.setOnClickListener(click);
        linOut.setOnTouchListener(onTouch);
    }

    /**
     * Set once a press on linOut has lasted at least 500 ms when a move event arrives; cleared on
     * ACTION_UP.
     */
    private boolean isLongClickModule = false;

    /**
     * Raw screen x of the last applied touch point; it is shared by the move and both trim
     * listeners and is shifted to compensate for auto-scroll.
     */
    private double lastX;

    /**
     * Pixel bounds for the trim handles, recomputed by every setClicpData call.
     */
    private double audioStartX;

    private double audioEndX;

    /**
     * The clip position when the move was first reported to the delegate. It is cleared again on
     * ACTION_UP.
     */
    private double oldMovePosition = 0;

    /**
     * Makes audioMoveStart fire only once per drag, on the first move that changes x.
     */
    private boolean moveStarted = false;

    /**
     * reAll's left margin when move mode began; it lets a clip that started past the timeline
     * width still be dragged within its original reach.
     */
    private double leftMargin = 0;

    /**
     * Move gesture on the clip body. The outer scroll view is disabled on ACTION_DOWN and
     * re-enabled on ACTION_UP, so the drag is not taken as a scroll.
     */
    View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    callback.setScrollViewScrollEnable(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The long press is only checked on move events, so a finger held perfectly
                    // still enters move mode at its first movement after 500 ms.
                    if (!isLongClickModule) {
                        isLongClickModule = isLongPressed(event.getDownTime(), event.getEventTime(), 500L);
                        if (isLongClickModule) {
                            // setOutVisibility overwrites the visibility field, so the previous
                            // value is saved and restored here; this lets ACTION_UP bring back the
                            // outline state from before the drag.
                            int tempVivibility = visibility;
                            setOutVisibility(View.INVISIBLE);
                            if (timlineViewDelegate.getClipVolume(clipDataHandle) == 0) {
                                viewIn.setBackgroundResource(R.drawable.audio_view_in_back_move_mute);
                            } else {
                                viewIn.setBackgroundResource(R.drawable.audio_view_in_back_move);
                            }
                            RelativeLayout.LayoutParams reAllParasm = (RelativeLayout.LayoutParams) reAll.getLayoutParams();
                            reAllParasm.topMargin = 0;
                            reAll.setLayoutParams(reAllParasm);
                            // The event that switches on move mode only sets the drag origin and
                            // lifts the clip to top margin 0; moving starts with the next event.
                            lastX = event.getRawX();
                            leftMargin = reAllParasm.leftMargin;
                            visibility = tempVivibility;
                            return true;
                        }
                    }
                    if (isLongClickModule) {
                        final double rawX = event.getRawX();
                        double moveX = rawX - lastX;
                        // The right bound is the timeline width, raised to the current or initial
                        // right edge if either is further right. For example, width 1000, clip
                        // width 200 and margin 750 turn a +100 move into +50, with isCan false.
                        double maxRight = callback.getTimelineWidth();
                        boolean isCan = true;
                        if(moveX == 0) {
                            return true;
                        }

                        if (!moveStarted) {
                            moveStarted = true;
                            oldMovePosition = timlineViewDelegate.getClipPosition(clipDataHandle);
                            timlineViewDelegate.audioMoveStart(clipDataHandle, oldMovePosition);
                        }

                        RelativeLayout.LayoutParams reAllParam = (RelativeLayout.LayoutParams) reAll.getLayoutParams();

                        if (moveX > 0) {
                            double rightEdge = reAllParam.leftMargin + reAll.getWidth();
                            if (rightEdge > maxRight) {
                                maxRight = rightEdge;
                            }

                            if (leftMargin + reAll.getWidth() > maxRight) {
                                maxRight = leftMargin + reAll.getWidth();
                            }

                            if (reAllParam.leftMargin + (int) moveX + reAll.getWidth() > maxRight) {
                                isCan = false;
                                moveX = maxRight - reAll.getWidth() - reAllParam.leftMargin;
                            }
                        }

                        // Leftward moves need no bound above; the margin is clamped at 0 instead,
                        // and the new start time is sent to the delegate on every applied move.
                        reAllParam.leftMargin += (int) moveX;
                        if (reAllParam.leftMargin < 0) {
                            reAllParam.leftMargin = 0;
                        }
                        reAll.setLayoutParams(reAllParam);

                        double time = callback.getTime(reAllParam.leftMargin);
                        timlineViewDelegate.audioMove(clipDataHandle, time);

                        // At either bound lastX is not advanced and no edge scroll runs, so the
                        // next delta is still measured from the last accepted point.
                        if (reAllParam.leftMargin == 0 || !isCan) {
                            return true;
                        }

                        lastX = rawX;
                        lastX -= setMoveLabelLineStarte(rawX);
                    }
                    break;
                // A press that never became a long press counts as a tap. After a drag the clip
                // returns to top margin 60 and the saved outline state, and the delegate receives
                // the starting position before the shared state is cleared.
                case MotionEvent.ACTION_UP:
                    if (isLongClickModule) {
                        RelativeLayout.LayoutParams reAllParasm = (RelativeLayout.LayoutParams) reAll.getLayoutParams();
                        reAllParasm.topMargin = 60;
                        reAll.setLayoutParams(reAllParasm);
                        viewIn.setBackgroundResource(R.drawable.audio_view_in_back);
                        setOutVisibility(visibility);
                        timlineViewDelegate.audioMoveEnd(clipDataHandle, oldMovePosition);
                        oldMovePosition = 0;
                        moveStarted = false;
                        reset();
                    } else {
                        callback.audioClipClick(clipDataHandle);
                    }
                    isLongClickModule = false;
                    callback.setScrollViewScrollEnable(true);
                    break;
            }
            return true;
        }
    };

    View.OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View v) {
            callback.audioClipClick(clipDataHandle);
        }
    };

    private double originalTrim;
    private boolean trimPre = true;

    /**
     * Left handle trims the clip start. ACTION_DOWN records the original trim-in so that
     * audioTrimeEnd can report both the old and the new value.
     */
    View.OnTouchListener onTouchListenerLeft = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    Log.i("clipdebug", "" + lastX);
                    callback.setScrollViewScrollEnable(false);
                    originalTrim = timlineViewDelegate.getClipTrimIn(clipDataHandle);
                    trimPre = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    double x = event.getRawX() - lastX;
                    if(x == 0) {
                        return true;
                    }
                    // A 3 px dead zone comes before audioTrimePre. lastX is not advanced inside
                    // it, so travel builds up from the down point: 2 px then 5 px starts the trim
                    // and applies the full 5 px.
                    if (trimPre) {
                        double time = Math.abs(x);
                        if(time > 3) {
                            timlineViewDelegate.audioTrimePre(true, clipDataHandle);
                            trimPre = false;
                        } else {
                            return true;
                        }
                    }


                    // Clamps the new left edge between the zero-trim start (audioStartX) and
                    // getLeftMax, so the clip never extends past its source and never drops below
                    // the minimum duration.
                    RelativeLayout.LayoutParams reAllParam = (RelativeLayout.LayoutParams) reAll.getLayoutParams();
                    double left = reAllParam.leftMargin;
                    if(left + x < audioStartX) {
                        x = audioStartX - left;
                    } else {
                        double max = getLeftMax();
                        if (left + x > max) {
                            x = max - left;
                        }
                    }
                    if(x == 0) {
                        return true;
                    }

                    RelativeLayout.LayoutParams paramsOut = (RelativeLayout.LayoutParams) linOut.getLayoutParams();
                    // Moving the left edge right by x shrinks every width by x while the margin
                    // grows by x, which keeps the right edge fixed on screen.
                    paramsOut.width -= (int) x;
                    linOut.setLayoutParams(paramsOut);


                    LinearLayout.LayoutParams paramsViewTop = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
                    paramsViewTop.width -= (int) x;
                    viewTop.setLayoutParams(paramsViewTop);

                    RelativeLayout.LayoutParams paramsIn = (RelativeLayout.LayoutParams) viewIn.getLayoutParams();
                    paramsIn.width -= (int) x;
                    viewIn.setLayoutParams(paramsIn);

                    LinearLayout.LayoutParams paramsViewBottom = (LinearLayout.LayoutParams) viewBottom.getLayoutParams();
                    paramsViewBottom.width -= (int) x;
                    viewBottom.setLayoutParams(paramsViewBottom);


                    // lastX advances only by the clamped x, so finger travel beyond a limit stays
                    // pending and is not lost.
                    lastX += x;
                    reAllParam = (RelativeLayout.LayoutParams) reAll.getLayoutParams();
                    // The time is read at the new left edge before the margin is updated, then
                    // sent as an offset from the clip's current position. For example, margin 300
                    // and x = 10 report the time span of 10 px.
                    double time = callback.getTime(reAllParam.leftMargin + x);

                    double startTime = timlineViewDelegate.getClipPosition(clipDataHandle);
                    reAllParam.leftMargin += (int) x;
                    reAll.setLayoutParams(reAllParam);
                    timlineViewDelegate.audioTrimeIng(true, time - startTime, clipDataHandle);
                    lastX -= setLabelLineStart(true, lastX);

                    updateFlage();
                    break;
                case MotionEvent.ACTION_UP:
                    callback.setScrollViewScrollEnable(true);
                    // If the dead zone was never passed, no trim began, so no end call or reset is
                    // made.
                    if (trimPre) {
                        return true;
                    }
                    timlineViewDelegate.audioTrimeEnd(true, timlineViewDelegate.getClipTrimIn(clipDataHandle), originalTrim, clipDataHandle);
                    reset();
                    break;
            }
            return true;
        }
    };

    /**
     * Right handle trims the clip end and mirrors the left handle, but keeps the margin fixed and
     * changes only the widths.
     */
    View.OnTouchListener onTouchListenerRight = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    callback.setScrollViewScrollEnable(false);
                    trimPre = true;
                    originalTrim = timlineViewDelegate.getClipTrimOut(clipDataHandle);
                    break;
                case MotionEvent.ACTION_MOVE:
                    double x = event.getRawX() - lastX;
                    if(x == 0) {
                        return true;
                    }
                    if (trimPre) {
                        double time = Math.abs(x);
                        if(time > 3) {
                            trimPre = false;
                            timlineViewDelegate.audioTrimePre(false, clipDataHandle);
                        } else {
                            return true;
                        }
                    }



                    // The right edge is the margin plus the outline width, clamped between
                    // getRightMax and audioEndX.
                    RelativeLayout.LayoutParams reAllParam = (RelativeLayout.LayoutParams) reAll.getLayoutParams();
                    double rw = reAllParam.leftMargin;
                    RelativeLayout.LayoutParams paramsOut = (RelativeLayout.LayoutParams) linOut.getLayoutParams();
                    double right = rw + paramsOut.width;
                    if (right + x > audioEndX) {
                        x = audioEndX - right;
                    } else {
                        double min = getRightMax();
                        if (right + x < min) {
                            x = min - right;
                        }
                    }

                    if(x == 0) {
                        return true;
                    }

                    paramsOut.width += (int) x;
                    linOut.setLayoutParams(paramsOut);

                    RelativeLayout.LayoutParams paramsIn = (RelativeLayout.LayoutParams) viewIn.getLayoutParams();
                    paramsIn.width += (int) x;
                    viewIn.setLayoutParams(paramsIn);


                    LinearLayout.LayoutParams paramsViewTop = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
                    paramsViewTop.width += (int) x;
                    viewTop.setLayoutParams(paramsViewTop);

                    reAllParam = (RelativeLayout.LayoutParams) reAll.getLayoutParams();
                    LinearLayout.LayoutParams paramsViewBottom = (LinearLayout.LayoutParams) viewBottom.getLayoutParams();
                    // The new end pixel is read before viewBottom's width is updated, then sent as
                    // an offset from position plus duration. A positive value lengthens the clip.
                    double ttime = callback.getTime(reAllParam.leftMargin + paramsViewBottom.width + x);
                    double endTime = timlineViewDelegate.getClipPosition(clipDataHandle) + timlineViewDelegate.getAudioClipDuration(clipDataHandle);
                    timlineViewDelegate.audioTrimeIng(false, ttime - endTime, clipDataHandle);

                    paramsViewBottom.width += (int) x;
                    viewBottom.setLayoutParams(paramsViewBottom);


                    lastX += x;
                    lastX -= setLabelLineStart(false, lastX);

                    updateFlage();
                    break;
                case MotionEvent.ACTION_UP:
                    callback.setScrollViewScrollEnable(true);
                    if (trimPre) {
                        return true;
                    }

                    timlineViewDelegate.audioTrimeEnd(false, timlineViewDelegate.getClipTrimOut(clipDataHandle), originalTrim, clipDataHandle);
                    reset();
                    break;
            }
            return true;
        }
    };

    /**
     * True once at least longPressTime ms have passed since the down event; for example, down at
     * 1000 gives false at 1499 and true at 1500.
     */
    private boolean isLongPressed(long downTime, long eventTime, long longPressTime) {
        return (eventTime - downTime) >= longPressTime;
    }


    /**
     * Supplied by the timeline that hosts this view; it provides the time-to-pixel mapping and
     * scroll control and receives clicks.
     */
    interface CXETimelineAudioClipViewListener {
        /**
         * Maps a timeline time to the pixel x used directly as reAll's left margin.
         */
        public double getScrollX(double x);

        /**
         * Inverse of getScrollX, turning a pixel x back into a timeline time.
         */
        public double getTime(double x);

        /**
         * Pixel width that bounds rightward moves.
         */
        public double getTimelineWidth();

        public void setScrollViewScrollEnable(boolean enable);

        public void audioClipClick(CXETimelineClipDataHandle clipDataHandle);

        public void resetScroll(CXETimelineClipDataHandle clipDataHandle);

        /**
         * Called with ±20 during edge auto-scroll while a move or trim is being dragged.
         */
        public void setScrollBy(int x);


    }
}
