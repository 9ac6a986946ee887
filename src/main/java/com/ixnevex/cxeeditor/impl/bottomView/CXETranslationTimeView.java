/*
 * Combines the time progress bar with a draggable marker (viewAngle) so the user can pick a
 * transition time in 0.5 s steps. Touch moves on the bar shift the marker with layout(), and
 * updateProgressBarMoveing makes the bar follow the marker centre. On release the marker either
 * snaps to the nearest node or, after a tap under 100 ms, jumps to the tapped node, and the chosen
 * time goes to the listener. Node x positions repeat the bar's own layout maths, and maxIndex caps
 * which node a snap or tap may select.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXEAppConstants;

import java.util.ArrayList;
import java.util.List;

public class CXETranslationTimeView extends LinearLayout {
    private CXETimeProgressBar progressBar;
    private CXEAngleView viewAngle;
    private LinearLayout lin;
    private Context context;
    private int lastX;
    /**
     * Node positions matching the bar's: node i's circle spans listPoint[i] to listPoint[i] + 60.
     */
    private List<Integer> listPoint;
    /**
     * Highest 1-based node a snap or tap may select.
     */
    private int maxIndex = 8;
    /**
     * Gap between circles; half of it is the snap threshold past each circle.
     */
    private int dividLineWidth = 0;
    private CXETranslationTimeViewListener listener;
    private long startTime = 0L;
    private boolean isclick;

    public CXETranslationTimeView(Context context) {
        super(context);
    }

    public CXETranslationTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = View.inflate(context, R.layout.mv_translation_time, this);
        findView(view);
        setView();
        setListener();
        CalculationPoint();
    }

    private void CalculationPoint() {
        // Must match CXETimeProgressBar's point maths, or the marker and the drawn circles drift
        // apart.
        int divideWidth = (CXEAppConstants.screenWidth - 100 - 480) / 7;
        dividLineWidth = divideWidth;
        listPoint = new ArrayList<>();
        int startX = 50;
        listPoint.add(startX);
        for (int i = 0; i < 7; i++) {
            startX += 60;//圆圈的直径
            startX += divideWidth;
            listPoint.add(startX);
        }
    }

    public void setTranslationTimeViewListener(CXETranslationTimeViewListener listener) {
        this.listener = listener;
    }
    private void findView(View view) {
        progressBar = (CXETimeProgressBar) view.findViewById(R.id.mv_translation_time_mv_pb);
        viewAngle = (CXEAngleView) view.findViewById(R.id.mv_translation_time_view_angle);
        lin = (LinearLayout) view.findViewById(R.id.mv_translation_time_lin);
    }

    private void setView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        params.width = CXEAppConstants.screenWidth;
        params.height = 90;
        progressBar.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) lin.getLayoutParams();
        params.height = 90;
        lin.setLayoutParams(params);

        LayoutParams params2 = (LayoutParams) viewAngle.getLayoutParams();
        params2.width = 60;
        params2.height = 40;
        // The marker is 60 px wide, like a circle, and starts over node 1 at x 50.
        params2.leftMargin = 50;
        viewAngle.setLayoutParams(params2);
    }

    public void updateMaxTime(double d) {
        // Truncates, so 2.0 s gives 4 and 1.75 s gives 3.
        maxIndex = (int) (d / 0.5);

    }

    public void setCurrentTime(double time) {
        // b is the 1-based node, e.g. 1.5 s gives 3.
        double b = time / 0.5;
        progressBar.setProgressByNode(b);

        LayoutParams params2 = (LayoutParams) viewAngle.getLayoutParams();
        // (screenWidth - 160) / 7 equals the node spacing (60 + gap) up to rounding. With 1080 it
        // is 131, so 1.5 s gives margin 2 × 131 + 50 = 312, node 3's left edge.
        params2.leftMargin = ((int) b - 1) * ((CXEAppConstants.screenWidth - 100 - 60) / 7) + 50;
        viewAngle.setLayoutParams(params2);

    }


    public int getIndex() {
        return progressBar.getIndex();

    }

    private void setListener() {
        progressBar.setOnTouchListener(onTouchListenerProgress);
    }

    OnTouchListener onTouchListenerLin = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;

                    int l = viewAngle.getLeft() + dx;
                    int b = viewAngle.getBottom();
                    int r = viewAngle.getRight() + dx;
                    int t = viewAngle.getTop();

                    if (l < 50) {

                        l = 50;
                        r = l + viewAngle.getWidth();
                        dx = l - viewAngle.getWidth();
                    }
                    if (r > CXEAppConstants.screenWidth - 50) {

                        r = CXEAppConstants.screenWidth - 50;
                        l = r - viewAngle.getWidth();
                        dx = l - viewAngle.getWidth();
                    }
                    // layout() moves the marker at once without touching its LayoutParams; the
                    // next layout pass puts it back at leftMargin unless a snap has updated that
                    // margin.
                    viewAngle.layout(l, t, r, b);
                    lastX = (int) event.getRawX();
                    v.postInvalidate();
                    updateProgressBarMoveing(l);
                    if (dx > 0)
                        return true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Passes the marker centre: its left edge plus half its 60-px width.
                    updateProgressBarMoved(viewAngle.getLeft() + 30);
                    break;
            }
            return false;
        }
    };

    /**
     * Converts the marker's left edge to its centre and scans the nodes left to right. Inside a
     * circle the bar snaps to that node; in the gap before node i the fill ends at the centre with
     * i circles highlighted. With 1080, centre 230 lies in node 2's circle (181–241) and gives
     * setProgressByNode(2); centre 150 gives setProgressIndexAndLeft(1, 150). Centres past the
     * last circle change nothing.
     */
    private void updateProgressBarMoveing(int left) {
        int circle = left + 30;
        for (int i = 0; i < 8; i++) {
            if (circle > listPoint.get(i) && circle < (listPoint.get(i) + 60)) {
                progressBar.setProgressByNode(i + 1);
                return;
            } else if (circle < listPoint.get(i)) {
                progressBar.setProgressIndexAndLeft(i, circle);
                return;
            }
        }
    }

    /**
     * Picks the first node whose circle end plus half a gap lies right of the centre, then makes
     * it 1-based; if no node matches, the loop leaves i at 8. With 1080 (half gap 35), centre 230
     * fails node 1's limit of 145 and passes node 2's 276, so i is 2, or 1.0 s.
     */
    private void updateProgressBarMoved(int left) {
        int i = 0;
        for (i = 0; i < 8; i++) {
            if (left < (listPoint.get(i) + 60 + (dividLineWidth / 2))) {
                i++;
                break;
            }
        }
        i = i > maxIndex ? maxIndex : i;
        // After the loop i is at least 1, so this only catches a maxIndex of 0 or less.
        if (i == 0) {
            i = 1;
        }
        progressBar.setProgressByNode(i);
        LayoutParams params2 = (LayoutParams) viewAngle.getLayoutParams();
        // Stores the snapped position in leftMargin so it survives later layout passes.
        params2.leftMargin = (i - 1) * ((CXEAppConstants.screenWidth - 100 - 60) / 7) + 50;
        viewAngle.setLayoutParams(params2);
        if (listener != null) {
            listener.changeTranslationTime(i * 0.5);
        }

    }

    /**
     * Drags the view it is attached to, with the same 50-px edge clamp, and consumes every move.
     */
    OnTouchListener onTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;

                    int l = v.getLeft() + dx;
                    int r = v.getRight() + dx;
                    if (l < 50) {
                        l = 50;
                        r = l + v.getWidth();
                    }
                    if (r > CXEAppConstants.screenWidth - 50) {
                        r = CXEAppConstants.screenWidth - 50;
                        l = r - v.getWidth();
                    }
                    v.layout(l, v.getTop(), r, v.getBottom());
                    lastX = (int) event.getRawX();
                    v.postInvalidate();
                    updateProgressBarMoveing(l);
                    return true;
                case MotionEvent.ACTION_UP:
                    updateProgressBarMoved(v.getLeft() + 30);
                    break;
            }
            return false;
        }
    };


    /**
     * Attached to the bar in setListener; it always returns true, so the bar receives the whole
     * gesture.
     */
    OnTouchListener onTouchListenerProgress = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The press time is kept to tell a tap from a drag on release.
                    startTime = System.currentTimeMillis();
                    isclick = false;
                    lastX = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int l = viewAngle.getLeft() + dx;
                    int r = viewAngle.getRight() + dx;
                    // Keeps the marker at least 50 px from each screen edge.
                    if (l < 50) {
                        l = 50;
                        r = l + viewAngle.getWidth();
                    }
                    if (r > CXEAppConstants.screenWidth - 50) {
                        r = CXEAppConstants.screenWidth - 50;
                        l = r - viewAngle.getWidth();
                    }

                    viewAngle.layout(l, viewAngle.getTop(), r, viewAngle.getBottom());
                    lastX = (int) event.getRawX();
                    v.postInvalidate();
                    updateProgressBarMoveing(l);
                    break;
                case MotionEvent.ACTION_UP:
                    // A press shorter than 100 ms counts as a tap; anything longer snaps to a
                    // node.
                    if (System.currentTimeMillis() - startTime < 100) {
                        isclick = true;
                    } else
                        isclick = false;
                    if (isclick) {
                        for (int i = 0; i < 8; i++)
                            if ((lastX > listPoint.get(i) - 10) && (lastX < listPoint.get(i) + 70)) {
                                if ((i + 1) > maxIndex) {
                                    // A tap past maxIndex selects the last allowed node.
                                    i = maxIndex - 1;
                                }
                                progressBar.setProgressByNode(i + 1);
                                LayoutParams params2 = (LayoutParams) viewAngle.getLayoutParams();
                                params2.leftMargin = (i) * ((CXEAppConstants.screenWidth - 100 - 60) / 7) + 50;
                                viewAngle.setLayoutParams(params2);
                                if (listener != null) {
                                    listener.changeTranslationTime((i + 1) * 0.5);
                                }
                                return true;
                            }
                    } else
                        updateProgressBarMoved(viewAngle.getLeft() + 30);
                    break;
            }
            return true;
        }
    };

    /**
     * Receives the chosen time in seconds, the node number × 0.5.
     */
    interface CXETranslationTimeViewListener {
        void changeTranslationTime(double duration);
    }
}
