/*
 * Keeps a horizontal row of clip views and "connect" views in step with the clip data held by the
 * timeline delegate. Both `clips` and `connects` are indexed by the delegate's clip index, and
 * `linVideoTrack` interleaves them, with the clip at child 2*i and its connect at 2*i+1. Only the
 * trailing connect is hidden. Touches on clips and connects come back through two inner listener
 * objects, which query or mutate the delegate and forward scrolling, seeking and playback to
 * `onTimelineVideoTrackListener`. The delegate must be set before any clip is added, because
 * adding, positioning and every callback look up indices through it.
 */
package com.ixnevex.cxeeditor.impl.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXETimlineViewDelegate;
import com.ixnevex.cxeeditor.impl.data.CXEEditFxPannelType;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Each clip's "out" state is a per-clip visibility flag. Most methods below keep at most one clip
 * showing it at a time.
 */
public class CXETimelineVideoTrackView extends LinearLayout {

    private Context context;
    private CXETimlineViewDelegate timlineViewDelegate;

    /**
     * Child container inflated from the layout; its child order must mirror the two parallel lists
     * below.
     */
    private LinearLayout linVideoTrack;

    /**
     * `clips.get(i)` and `connects.get(i)` always belong to the same data clip `i`, so inserts,
     * removals and swaps must touch both lists and the layout together.
     */
    private ArrayList<CXETimelineVideoClipView> clips;
    private ArrayList<CXETimelineVideoConnectView> connects;
    /**
     * Host-side callbacks for scrolling, seeking and playback. Nothing is forwarded until
     * `setTimelineVideoTrackListener` is called.
     */
    private CXETimelineVideoTrackListener onTimelineVideoTrackListener;

    public ArrayList<CXETimelineVideoClipView> getClips() {
        return clips;
    }

    public ArrayList<CXETimelineVideoConnectView> getConnects() {
        return connects;
    }

    /**
     * Callbacks this track needs from its container. Times are the delegate's timeline times, and
     * scroll values are pixel offsets computed from matter widths.
     */
    interface CXETimelineVideoTrackListener {
        void setScrollTo(int scrollto);
        void setScrollBy(int offset);
        void setTrimScrollBy(boolean isHead,CXETimelineClipDataHandle clip,int offset);
        double getCurrentTime();
        CXETimelineClipDataHandle getCurrentClipData();
        void stopAndPlay();
        void seek(double time);
        void seek(CXETimelineClipDataHandle clip, double time);
        void scrollToThisClipStart(CXETimelineClipDataHandle clip);
        void setScrollEnable(boolean scrollenable);
        void connectClick(CXETimelineClipDataHandle clip);
        void scrollToThisClipEnd(CXETimelineClipDataHandle clip);
    }

    /**
     * Refreshes every clip's fx, mute and duration indicators and every connect's fx flag and
     * time, for use after the underlying template data changed wholesale.
     */
    public void updateTemplate() {

        int cliplen = clips.size();
        for (int i = 0; i < cliplen; ++i) {
            clips.get(i).updateFxFlag();
            clips.get(i).updateMuteFlag();
            clips.get(i).updateClipDuration();
        }

        int conlen = connects.size();
        for (int i = 0; i < conlen; ++i) {
            connects.get(i).updateaFxFlag();
            connects.get(i).updateTime();
        }

    }

    /**
     * Turns off the fx highlight on every connect; the click handlers call this before selecting
     * something new.
     */
    public void hideConnectFxBg() {
        int size = connects.size();
        for (int i = 0; i < size; i++) {
            connects.get(i).setConnectFXShowEnable(false);
        }
    }

    public void zoomView(double value) {

        if(clips != null && clips.size() > 0)
        {
            int size = clips.size();
            for (int i = 0; i < size; i++) {
                clips.get(i).zoomView(value);
            }
        }

    }

    public void zoomEnd()
    {
        if(clips != null && clips.size() > 0)
        {
            int size = clips.size();
            for (int i = 0; i < size; i++) {
                clips.get(i).zoomEnd();
            }
        }
    }

    /**
     * True as soon as any clip has its out state visible. It returns false for an empty track.
     */
    public boolean isShowOut() {

        if(clips == null)
        {
            return false;
        }

        int size = clips.size();
        for (int i = 0; i < size; i++) {
            if (clips.get(i).isShowOut()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the data of the first clip whose out state is visible, or null when none is.
     */
    public CXETimelineClipDataHandle getShowAudio() {
        int size = clips.size();
        for (int i = 0; i < size; i++) {
            if (clips.get(i).isShowOut()) {
                return clips.get(i).getClipData();
            }
        }

        return null;
    }

    public void hideMatterOut() {
        int size = clips.size();
        for (int i = 0; i < size; i++) {
            clips.get(i).setOutVisibility(INVISIBLE);
        }
    }

    /**
     * Makes the clip's out state visible on exactly the clip whose delegate index matches and
     * hides it on all others. If the index is -1 or past the end, all are hidden.
     */
    public void showMatterOut(CXETimelineClipDataHandle clip) {
        if(clip == null)
        {
            return;
        }

        int size = clips.size();

        int index = timlineViewDelegate.getClipIndex(clip);

        for (int i = 0; i < size; i++) {

            if (i == index) {
                clips.get(i).setOutVisibility(VISIBLE);
            }
            else {
                clips.get(i).setOutVisibility(INVISIBLE);
            }

        }
    }

    /**
     * Moves the visible out state to `clip` only if some clip already shows it; otherwise it
     * ensures all stay hidden.
     */
    public void changeMoveMatterHandler(CXETimelineClipDataHandle clip) {

        if(clip == null)
        {
            return;
        }

        int size = clips.size();

        int index = timlineViewDelegate.getClipIndex(clip);

        if (isShowOut()) {

            for (int i = 0; i < size; i++) {

                if (index == i) {
                    clips.get(i).setOutVisibility(VISIBLE);
                }
                else {
                    clips.get(i).setOutVisibility(INVISIBLE);
                }

            }

        }
        else {

            for (int i = 0; i < size; i++) {
                clips.get(i).setOutVisibility(INVISIBLE);
            }

        }

    }

    /**
     * The start is the clip's timeline position plus its incoming transition. For example,
     * position 4.0 and a 0.5 transition seek to 4.51, a target 0.01 later than that start. The
     * track then scrolls to the clip and carries any visible out state to it.
     */
    public void showThisMatterStart(int pos) {

        double start = timlineViewDelegate.getClipPosition(timlineViewDelegate.getClipData(pos)) + timlineViewDelegate.getTransitionInDuration(timlineViewDelegate.getClipData(pos));
        timlineViewDelegate.seek(start + 0.010000, false, false, false);
        onTimelineVideoTrackListener.scrollToThisClipStart(timlineViewDelegate.getClipData(pos));

       changeMoveMatterHandler(timlineViewDelegate.getClipData(pos));
    }

    /**
     * Pixel offset of a clip's left edge: 150 for each earlier clip plus each earlier clip's
     * width. With widths 200 and 300, index 2 gives (150+200)+(150+300)=800. Index 0 gives 0.
     */
    public double getMatterStartPosition(CXETimelineClipDataHandle clip) {
        int index = timlineViewDelegate.getClipIndex(clip);

        double val = 0;

        for (int i = 0; i < index; i++) {
            val = val + 60 + 90+ clips.get(i).getMatterWidth();
        }

        return val;

    }

    /**
     * Sums up to and including the clip. The first clip adds only its width, and each later one
     * adds 150 plus its width. With widths 200 and 300, index 1 gives 200+150+300=650.
     */
    public double getMatterEndPosition(CXETimelineClipDataHandle clip) {
        int index = timlineViewDelegate.getClipIndex(clip);

        double val = 0;

        for (int i = 0; i <= index; i++) {

            if (i == 0) {
                val  =  val + clips.get(i).getMatterWidth();
            }
            else {
                val  =  val +60 + 90 + clips.get(i).getMatterWidth();
            }
        }

        return val;
    }

    /**
     * Inflates the track layout into this view and starts with empty lists. The delegate and
     * listener stay null until their setters run.
     */
    public CXETimelineVideoTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.mv_track_video, this);

        clips = new ArrayList<CXETimelineVideoClipView>();
        connects = new ArrayList<CXETimelineVideoConnectView>();

        linVideoTrack = (LinearLayout) view.findViewById(R.id.mv_track_video_lin);
    }

    public void setTimlineViewDelegate(CXETimlineViewDelegate timlineViewDelegate) {

        this.timlineViewDelegate = timlineViewDelegate;

    }

    public void setTimelineVideoTrackListener(CXETimelineVideoTrackListener listener) {
        onTimelineVideoTrackListener = listener;
    }

    /**
     * Builds views for delegate clips 0..len-1 in order. Each `addClip` call re-hides only the
     * newest trailing connect.
     */
    public void setVideoTrackViewData(int len) {
        for (int i = 0; i < len; i++) {
            addClip(timlineViewDelegate.getClipData(i));
        }
    }

    private boolean indexValid(int index) {
        return (index >= 0 && index < clips.size());
    }

    /**
     * Returns null, rather than throwing, for an index outside the clip list.
     */
    public CXETimelineVideoClipView clip(int index) {
        if (!indexValid(index)) {
            return null;
        }

        return clips.get(index);
    }

    /**
     * Linear search by the clip view's UUID; it returns null when no view matches.
     */
    public CXETimelineVideoClipView clip(UUID handle) {
        for(int i = 0; i < clips.size(); ++i)
        {
            if(clips.get(i).getUUID().equals(handle))
            {
                return clips.get(i);
            }
        }

        return null;
    }

    /**
     * The connect shares its clip's handle and index, so it lands at child 2*index+1, directly
     * after that clip's view. This requires `addClipToView` to have placed the clip first.
     */
    private void addConnect(CXETimelineClipDataHandle connect) {

        int index = timlineViewDelegate.getClipIndex(connect);
        CXETimelineVideoConnectView view = new CXETimelineVideoConnectView(context, connect, timlineViewDelegate);
        view.setListener(onTimelineVideoConnectViewListener);
        linVideoTrack.addView(view, 2 * index + 1);
        connects.add(index, view);

    }

    /**
     * The clip must already exist in the delegate's data, since both inserts take their positions
     * from `getClipIndex`. The clip view goes in before the connect so the child indices 2*i and
     * 2*i+1 line up.
     */
    public void addClip(CXETimelineClipDataHandle clip) {
        addClipToView(clip);
        addConnect(clip);

        // The connect after the last clip is hidden
        int size = connects.size();
        // After every insert, all connects but the last are re-shown. A clip added at the end thus
        // reveals the previous trailing connect and hides the new one.
        for (int i = 0; i < size - 1; i++) {
            connects.get(i).setVisibility(VISIBLE);
        }
        connects.get(size - 1).setVisibility(GONE);

    }

    /**
     * Handles taps on a connect and requests to swap the clips on either side of it.
     */
    private CXETimelineVideoConnectView.OnTimelineVideoConnectViewListener onTimelineVideoConnectViewListener = new CXETimelineVideoConnectView.OnTimelineVideoConnectViewListener() {

        @Override
        public void onConnectClick(CXETimelineClipDataHandle clip) {
            // Connect taps are ignored entirely while `isEditIngCG` reports true.
            if (timlineViewDelegate.isEditIngCG()) {
                return;
            }

            hideConnectFxBg();
            timlineViewDelegate.changeBottomMenuState(false);
            onTimelineVideoTrackListener.connectClick(clip);
            hideMatterOut();

            if (timlineViewDelegate != null) {
                timlineViewDelegate.changeBottomMenuState(false);

                // The seek target is where the clip's own content ends: position + transition-in +
                // duration. For example, 2.0 + 0.5 + 3.0 = 5.5. The delegate is then told to open
                // the connect fx for this clip.
                double duration = timlineViewDelegate.getClipPosition(clip) + timlineViewDelegate.getTransitionInDuration(clip) + timlineViewDelegate.getClipDuration(clip);
                timlineViewDelegate.seek(duration, false, true, false);
                timlineViewDelegate.onClickConnectFX(clip);
            }
        }

        // The handler swaps clip `i` (this connect's clip) with clip `i+1`. It does nothing during
        // playback or while `isEditIngCG` is true, and when the Translate panel is open it only
        // clears the selection.
        @Override
        public void onChangeClip(CXETimelineClipDataHandle connect) {

            if (timlineViewDelegate.isPlayIing()) {
                return ;
            }

            if (timlineViewDelegate.isEditIngCG()) {
                return;
            }

            if (timlineViewDelegate.currentFxPannelType() == CXEEditFxPannelType.Translate) {
                if (timlineViewDelegate != null) {
                    timlineViewDelegate.emptySpaceClick();
                }
                hideConnectFxBg();
                return;
            }

            int left = timlineViewDelegate.getClipIndex(connect);
            int right = left + 1;

            // The out-state flag and the play time are captured before the swap, so the same time
            // can be sought again and the out state restored on whatever clip is current
            // afterwards.
            boolean isShowOut = isShowOut();
            double pos = onTimelineVideoTrackListener.getCurrentTime();

            // The views are swapped before the delegate data, since `exchangeClipView` works
            // purely on list positions.
            exchangeClipView(left, right);

            if (timlineViewDelegate != null) {
                timlineViewDelegate.exchangeVideoClipData(connect);
            }

            hideConnectFxBg();

            onTimelineVideoTrackListener.seek(pos);

            if (isShowOut) {
                showMatterOut(onTimelineVideoTrackListener.getCurrentClipData());
            }
        }
    };

    /**
     * Relays clip-view gestures: enabling or disabling scroll, taps on a clip's frames, and trim
     * drags passed on as scroll offsets.
     */
    private CXETimelineVideoClipView.OnTimelineVideoClipListener onTimelineVideoClipListener = new CXETimelineVideoClipView.OnTimelineVideoClipListener() {

        @Override
        public void setScrollViewScrollEnable(boolean b) {
            if(onTimelineVideoTrackListener != null)
            {
                onTimelineVideoTrackListener.setScrollEnable(b);
            }
        }

        @Override
        public void frameClick(final CXETimelineClipDataHandle clip) {
            if (timlineViewDelegate.isEditIngCG()) {
                return;
            }

            if(clip == null)
            {
                return;
            }

            // The fx highlight is cleared on the connect of the clip that was current before this
            // tap, not on the tapped clip's connect.
            int index = timlineViewDelegate.getClipIndex(onTimelineVideoTrackListener.getCurrentClipData());
            CXETimelineVideoConnectView connect = connects.get(index);

            connect.setConnectFXShowEnable(false);

            if(onTimelineVideoTrackListener != null)
            {
                onTimelineVideoTrackListener.stopAndPlay();
            }

            // Tapping the clip that is already current toggles its out state. The bottom menu then
            // mirrors the new state.
            if (onTimelineVideoTrackListener.getCurrentClipData() == clip) {

                if (isShowOut()) {
                    hideMatterOut();
                }
                else {
                    showMatterOut(clip);
                }

                if (timlineViewDelegate != null) {
                    timlineViewDelegate.changeBottomMenuState(isShowOut());
                }
            } else {

                // For another clip, the track selects it, scrolls to its left edge and seeks to
                // its start after the incoming transition.
                showMatterOut(clip);

                double position = 0;
                int clipIndex = timlineViewDelegate.getClipIndex(clip);

                // Same sum as `getMatterStartPosition`: 150 plus the width of each earlier clip.
                for (int i = 0; i < clipIndex; i++) {
                    position = position + clips.get(i).getMatterWidth() + 60 + 90;
                }

                if (onTimelineVideoTrackListener != null) {
                    onTimelineVideoTrackListener.setScrollTo((int) position);
                }

                if (onTimelineVideoTrackListener != null) {
                    onTimelineVideoTrackListener.seek(clip, timlineViewDelegate.getClipPosition(clip) + timlineViewDelegate.getTransitionInDuration(clip));
                }

                if (timlineViewDelegate != null) {
                    timlineViewDelegate.changeBottomMenuState(isShowOut());
                }
            }
        }

        @Override
        public void scrollBy(boolean isHead,CXETimelineClipDataHandle clip,int offset) {
            onTimelineVideoTrackListener.setTrimScrollBy(isHead, clip, offset);
        }
    };

    /**
     * New clip views start with their out state hidden and are inserted at list index `i` and
     * child index 2*i, before their connect is added.
     */
    private CXETimelineVideoClipView addClipToView(CXETimelineClipDataHandle clip) {
        int index = timlineViewDelegate.getClipIndex(clip);
        CXETimelineVideoClipView view = new CXETimelineVideoClipView(context, timlineViewDelegate, clip);
        view.setOnCallbackListener(onTimelineVideoClipListener);
        view.setOutVisibility(INVISIBLE);

        clips.add(index, view);
        linVideoTrack.addView(view, 2 * index);

        return view;
    }

    /**
     * Removal runs from the highest index down, so each removal leaves the lower indices still to
     * be removed unchanged. The out-state flag is read first, so it can be reapplied to the clip
     * that takes focus.
     */
    public void removeClips(int start, int count) {
        boolean isShowOut = isShowOut();

        for (int i = start + count - 1; i >= start; i--) {
            removeClip(i);
        }

        CXETimelineClipDataHandle clip = null;

        // If the delegate has no clip at start+1, focus falls back to the clip before the removed
        // range, and only when that clip exists. Otherwise the clip now at `start` is scrolled to,
        // without a null check.
        if (timlineViewDelegate.getClipData(start + 1) == null) {
            clip = timlineViewDelegate.getClipData(start - 1);

            if (clip != null) {
                onTimelineVideoTrackListener.scrollToThisClipStart(clip);

                if (isShowOut) {
                    showMatterOut(clip);
                }
            }

        }
        else {
            clip = timlineViewDelegate.getClipData(start);
            onTimelineVideoTrackListener.scrollToThisClipStart(clip);
            if (isShowOut) {
                showMatterOut(clip);
            }
        }

    }

    public void updateFxFlag(int index,boolean needupdateclip,boolean needupdateconnect) {
        if(indexValid(index))
        {
            if(needupdateclip)
            {
                clips.get(index).updateFxFlag();
            }

            if(needupdateconnect)
            {
                connects.get(index).updateaFxFlag();
            }
        }
    }

    public void updateMuteFlag(int index) {
        if(indexValid(index)) {
            clips.get(index).updateMuteFlag();
        }
    }

    public void updateClipDuration(int index)
    {
        if(indexValid(index))
        {
            clip(index).updateClipDuration();
        }
    }

    public void changeSpeed(int index)
    {
        if(indexValid(index))
        {
            clip(index).changeSpeed();
        }
    }

    /**
     * Moves clip `left` and its connect to position `right` in both lists and in the layout.
     * `right` must be at most the last index, as with right = left+1 from `onChangeClip`.
     */
    public void exchangeClipView(int left, int right) {
        CXETimelineVideoConnectView connect = connects.get(left);
        CXETimelineVideoClipView clip = clips.get(left);

        linVideoTrack.removeView(clips.get(left));
        linVideoTrack.removeView(connects.get(left));

        clips.remove(clip);
        connects.remove(connect);

        clips.add(right, clip);
        connects.add(right, connect);

        // With clips c0..c2 and left=1, right=2, the children go from c0 k0 c1 k1 c2 k2 to c0 k0
        // c2 k2 c1 k1.
        linVideoTrack.addView(clip, 2 * right);
        linVideoTrack.addView(connect, 2 * right + 1);

        // The moved connect may now be last, so the final child is hidden and the connect before
        // the last clip (child count-3) is shown again.
        linVideoTrack.getChildAt(linVideoTrack.getChildCount() - 1).setVisibility(GONE);
        linVideoTrack.getChildAt(linVideoTrack.getChildCount() - 3).setVisibility(VISIBLE);

    }

    public void addClips(int start, int len) {

        for (int i = 0; i < len; i++) {

            CXETimelineClipDataHandle clip = timlineViewDelegate.getClipData(start + i);

            if (clip != null) {
                addClip(clip);
            }

        }

    }

    public void addClip(int index) {

        CXETimelineClipDataHandle clip = timlineViewDelegate.getClipData(index);

        addClip(clip);

    }

    /**
     * The clip at `index` refreshes from its now-shortened data. The delegate must already hold
     * the second half at index+1, which gets its own clip and connect views.
     */
    public void cutClip(final int index) {
        clips.get(index).updateData();

        addClip(timlineViewDelegate.getClipData(index + 1));
    }

    /**
     * The connect goes first and only when its index is valid; then the clip view and entry go.
     * The clip index itself is not bounds-checked.
     */
    private void removeClip(int index) {
        if (index >= 0 && index < connects.size()) {
            linVideoTrack.removeView(connects.get(index));
            connects.remove(index);
        }

        linVideoTrack.removeView(clips.get(index));
        clips.remove(index);

        // Hides whatever is now the last child and the last connect, so a removal at the end hides
        // the new trailing connect.
        if (linVideoTrack.getChildCount() > 0) {
            linVideoTrack.getChildAt(linVideoTrack.getChildCount() - 1).setVisibility(GONE);
        }

        if (connects.size() > 0) {
            connects.get(connects.size() -1).setVisibility(GONE);
        }

    }

    public void updateTransitionFxFlag(int index) {
        if (connects != null && index >= 0 && index < connects.size()) {
            connects.get(index).updateaFxFlag();
        }
    }

    /**
     * Passing false hides every clip's out state. Passing true changes nothing.
     */
    public void setEnbaleEditMatter(boolean value) {
        if (!value) {
            hideMatterOut();
        }
    }
}
