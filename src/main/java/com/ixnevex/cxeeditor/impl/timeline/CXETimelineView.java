/*
 * Keeps a horizontally scrolling timeline and the playback time in step, and passes clip edits on
 * to the video, CG and audio track views it hosts. In pixels, the layout is the first clip's
 * matter width, then for each later clip a 150 px gap followed by its matter width, then a blank
 * area that stands for data duration beyond the video track. Scroll events go from the scroll view
 * through onScroll into scroll(), which finds the clip and time under the offset and seeks the
 * delegate. The scrollX field is the shared offset that every path reads and writes. The three
 * track listeners use it to map time to pixels and to move the view. The delegate must be set
 * before any scroll, zoom or click, because most paths call it without a null check.
 */
package com.ixnevex.cxeeditor.impl.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXEAppConstants;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.CXETimlineViewDelegate;
import com.ixnevex.cxeeditor.impl.view.CXEHoveringScrollview;

import java.util.UUID;

public class CXETimelineView extends RelativeLayout {
    /**
     * This is a width in pixels, not a time: it is the gap drawn before every clip after the
     * first. One sum in getScrollXFromTime's blank-area branch and one in getTimeScrollX still
     * spell it 90 + 60: they add it to a fractional offset, where two roundings can differ from
     * one, so they must change with it.
     */
    private static final int transitionGapWidth = 150;
    /**
     * re only gets its background colour in setView.
     */
    private RelativeLayout re,reTrack;
    private CXETimelineVideoTrackView videoTrackView;
    private CXETimelineCGTrackView cgTrackView;
    private CXETimelineAudioTrackView audioTrack;
    private LinearLayout linOut;
    private ImageView ivFx, ivMatte,ivMusic;
    /**
     * Stays null until setTimlineViewDelegate, so nothing that reaches the delegate may run before
     * that call.
     */
    private CXETimlineViewDelegate timlineViewDelegate = null;
    /**
     * Offset in pixels that the last handled scroll or jump settled on. The time mappings read
     * this value, not the scroll view's live position. It can therefore differ from the view while
     * smoothScrollTo is still animating, or when only the field is updated.
     */
    private int scrollX = 0;
    /**
     * viewBlank's width stands for the time past the video track. viewFx, viewMatte and viewMusic
     * are indicators, and at most one of them is shown by the setShow...Out methods.
     */
    private View viewEnd, viewStart, viewBlank,viewFx,viewMatte,viewMusic;
    /**
     * Time under the offset when a pinch starts. Each zoom step scrolls back to it, so that time
     * stays put while the clip widths change.
     */
    private double zoomTime = 0;
    /**
     * Working zoom during a pinch, kept within 0.2 to 4. It is written back to the delegate only
     * in zoomTimeLineEnd.
     */
    private double zoom = 0;
    private CXEHoveringScrollview scrollView;
    /**
     * Field initialisers, including the listener objects, run before this body. findView must run
     * first because setView and setListener use the views it looks up.
     */
    public CXETimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.mv_time_line, this);
        findView(view);
        setView();
        setListener();
    }
    /**
     * The same three guards open the pre, step and end phases, so a pinch made while the CG track
     * is visible or a clip or audio menu is out is ignored as a whole. Starts from the delegate's
     * stored zoom and stops clip frame loading for the rest of the gesture.
     */
    private void zoomTimelinePre() {
        if (cgTrackView.getVisibility() == VISIBLE) {
            return;
        }
        if (videoIsShowOut()) {
            return;
        }
        if (audioTrack.isShowOut()) {
            return;
        }
        zoomTime = getCurrentTime();
        zoom = timlineViewDelegate.getAudioTrackZoom();
        timlineViewDelegate.shutDownLoadClipFrameImages();
    }

    /**
     * Applies one pinch step. The video track is zoomed before scrollToTime because
     * getScrollXFromTime reads the new matter widths. Audio and CG follow, since their positions
     * come from the same mapping.
     */
    private void zoomTimelineIng(boolean isPlush, double deltZoom) {
        if (cgTrackView.getVisibility() == VISIBLE) {
            return;
        }
        if (videoIsShowOut()) {
            return;
        }
        if (audioTrack.isShowOut()) {
            return;
        }
        if (isPlush) {
            zoom += deltZoom;
        } else {
            zoom -= deltZoom;
        }
        // Hitting a bound clamps and returns without redrawing, so the views keep the last
        // in-range zoom. Example: 3.9 + 0.2 gives 4.1, which becomes 4 with no redraw; a later
        // step of -0.1 gives 3.9 and redraws.
        if (zoom <= 0.2) {
            zoom = 0.2;
            return;
        }
        if (zoom >= 4) {
            zoom = 4;
            return;
        }
        videoTrackView.zoomView(zoom);
        scrollToTime(zoomTime,false);
        audioTrack.zoom();
        cgTrackView.zoom();
    }

    /**
     * Ends the pinch and stores the final zoom in the delegate. Until then, the blank-area
     * formulas that read getAudioTrackZoom still use the zoom from the start of the pinch.
     */
    private void zoomTimeLineEnd(){
        if (cgTrackView.getVisibility() == VISIBLE){
            return;
        }
        if (videoIsShowOut()){
            return;
        }
        if (audioTrack.isShowOut())
        {
            return;
        }
        videoTrackView.zoomEnd();
        scrollToTime(zoomTime, false);
        timlineViewDelegate.setAudioTrackZoom(zoom);
    }

    /**
     * The video track is updated first, then the audio and CG tracks are zoomed again so their
     * pixel positions follow the new clip widths.
     */
    public void changeSpeed(int playbackRateIndex) {
        videoTrackView.updateClipDuration(playbackRateIndex);
        videoTrackView.changeSpeed(playbackRateIndex);
        audioTrack.zoom();
        cgTrackView.zoom();
    }

    /**
     * The fx indicator can show only while its icon is VISIBLE. Showing it hides the music and
     * matte indicators. The two methods below follow the same rule for their own views.
     */
    public void setShowFxOut(boolean isShow) {
        if (isShow){
            if (ivFx.getVisibility() == VISIBLE){
                viewFx.setVisibility(VISIBLE);
                viewMusic.setVisibility(GONE);
                viewMatte.setVisibility(GONE);
            }else {
                viewFx.setVisibility(GONE);
            }
        }else {
            viewFx.setVisibility(GONE);
        }
    }
    public void setShowMatteOut(boolean isShow) {
        if (isShow){
            if (ivMatte.getVisibility() == VISIBLE){
                viewMatte.setVisibility(VISIBLE);
                viewMusic.setVisibility(GONE);
                viewFx.setVisibility(GONE);
            }else {
                viewMatte.setVisibility(GONE);
            }
        }else {
            viewMatte.setVisibility(GONE);
        }
    }
    public void setShowMusicOut(boolean isShow) {
        if (isShow){
            if (ivMusic.getVisibility() == VISIBLE){
                viewMusic.setVisibility(VISIBLE);
                viewFx.setVisibility(GONE);
                viewMatte.setVisibility(GONE);
            }else {
                viewMusic.setVisibility(GONE);
            }
        }else {
            viewMusic.setVisibility(GONE);
        }
    }

    public void updateAudio(int audioIndex) {
        audioTrack.updateAudio(audioIndex);
    }

    public void setLinOutClickAble(boolean isClick) {
        linOut.setClickable(isClick);
    }

    /**
     * Looks up the clip at the current offset. isLast selects the matching mode of
     * getCurrentHandle.
     */
    public CXETimelineClipDataHandle getCurrentClipDatas(boolean isLast){
        return getCurrentHandle(scrollX,isLast);
    }

    public CXETimelineClipDataHandle getShowVideoData() {
        return videoTrackView.getShowAudio();
    }

    public void updateAudioTrackData(int audioIndex, int distance) {
        audioTrack.updateAudioTrackData(audioIndex, distance);
    }

    public CXETimelineClipDataHandle getShowAudio() {
       return audioTrack.getShowAudio();
    }

    public boolean audioIsShowOut() {
        return audioTrack.isShowOut();
    }

    public boolean videoIsShowOut() {
        return videoTrackView.isShowOut();
    }



    /**
     * Converts seconds to an offset and truncates it to int. While a CG plays, the offset only
     * moves forward, so a smaller computed value is replaced by the current one. If the clip menu
     * is out, it is re-pointed at the clip now under the offset.
     */
    public void scrollToTime(double seconds,boolean isPlayingCg) {
        double scrollX = getScrollXFromTime(seconds);
        Log.i("anying", "getScrollXFromTime------------->" + scrollX);
        if (isPlayingCg) {
            if (scrollX < this.scrollX) {
                scrollX = this.scrollX;
            }
        }
        this.scrollX =(int)scrollX;
        scrollView.smoothScrollTo(this.scrollX, 0);
        if (videoIsShowOut()) {
            videoTrackView.showMatterOut(getCurrentClipDatas(true));
        }
    }

    /**
     * The argument is an index into the delegate's clip data, not into the clip views.
     */
    public void changeMoveMatterHandler(int handlerIndexForChangeMatterInCaches) {
        videoTrackView.changeMoveMatterHandler(timlineViewDelegate.getClipData(handlerIndexForChangeMatterInCaches));
    }

    /**
     * Removing clips shortens the video track, so setViewBlank must resize the blank area and pull
     * back a playhead left past the new end.
     */
    public void removeVideoClips(int atIndex, int count) {
        videoTrackView.removeClips(atIndex, count);
        setViewBlank();
    }

    public void removeAudioClip(int atIndex) {
        audioTrack.removeClip(atIndex);
    }

    public void hideMatterOut() {
        videoTrackView.hideMatterOut();
    }
    public void hideAudioOut() {
        audioTrack.hideAudioOut();
    }

    public void showAudioOut(int index) {
        audioTrack.showAudioOut(index);
    }

    /**
     * Only VISIBLE counts as shown. The INVISIBLE state set by hideCGTrack returns false.
     */
    public boolean getCGTrackIsShow() {
        if (cgTrackView.getVisibility() == VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void updateFxFlag(int fxMode, boolean run, boolean diff) {
        videoTrackView.updateFxFlag(fxMode,run,diff);
    }

    public void updateClipDuration(int mClipIndex) {
        videoTrackView.updateClipDuration(mClipIndex);
        setViewBlank();
    }

    public void updateTemplate() {
        videoTrackView.updateTemplate();
        audioTrack.updateTemplate();
    }

    public CXETimelineVideoClipView getVideoClipView( int clipIndex) {
       return videoTrackView.clip(clipIndex);
    }
    public CXETimelineVideoClipView getVideoClipView( UUID uuid) {
        return videoTrackView.clip(uuid);
    }

    /**
     * Same as copVideoClips, except that the video track also shows the start of the clip at
     * clipIndex.
     */
    public void addVideoClips(int clipIndex, int count) {
        videoTrackView.addClips(clipIndex,count);
        setViewBlank();
        videoTrackView.showThisMatterStart(clipIndex);

    }
    public void copVideoClips(int clipIndex, int count) {
        videoTrackView.addClips(clipIndex,count);
        setViewBlank();
    }

    public void addAudio(int audioIndex) {
        audioTrack.addClip(audioIndex,timlineViewDelegate.getAudio(audioIndex));
        updateAudio(audioIndex);
    }
    public void addAudios(int handlerType, int Index) {
        audioTrack.addClips(handlerType,Index);
    }

    /**
     * Finds the clip under the offset in non-last mode, then uses the delegate's index for that
     * clip to pick its view.
     */
    public CXETimelineVideoClipView currentClip(boolean isScrolling) {
           return videoTrackView.getClips().get(timlineViewDelegate.getClipIndex(onTimelineVideoTrackListener.getCurrentClipData()));
    }

    /**
     * In both modes, no clips gives null. With isLast true, each clip owns its width plus the
     * following 150 px gap, and the last clip takes every remaining offset. Example widths 100 and
     * 200: offsets 0 to 249 give clip 0, and anything larger gives clip 1.
     */
    public CXETimelineClipDataHandle getCurrentHandle(int scrolX ,boolean isLast) {
        int count = videoTrackView.getClips().size();
        if (count == 0){
            return null;
        }
        if (isLast) {
            int clipX = 0;
            for (int i = 0; i < count; i++) {
                if (i == count - 1) {
                    return timlineViewDelegate.getClipData(i);
                }

                if ((double) scrolX >= (double) clipX && scrolX < clipX + videoTrackView.getClips().get(i).getMatterWidth() + transitionGapWidth) {
                    return timlineViewDelegate.getClipData(i);
                }
                clipX = clipX + videoTrackView.getClips().get(i).getMatterWidth() + transitionGapWidth;
            }
        } else {
            // With isLast false, gaps belong to no clip. Example widths 100 and 200: 0 to 100
            // gives clip 0, 101 to 249 gives null, 250 to 450 gives clip 1, and past 450 gives the
            // last clip. With a single clip every offset resolves to clip 0.
            int clipX = 0;
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    if (scrolX <= videoTrackView.getClips().get(i).getMatterWidth()) {
                        return timlineViewDelegate.getClipData(i);
                    }
                    clipX = videoTrackView.getClips().get(i).getMatterWidth() + transitionGapWidth;
                    continue;
                }
                if ((double) scrolX >= (double) clipX && scrolX <= clipX + videoTrackView.getClips().get(i).getMatterWidth()) {
                    return timlineViewDelegate.getClipData(i);
                }

                if ( (double)scrolX < (double)clipX) {
                    return null;
                }

                if (i != count - 1) {
                    clipX = clipX + videoTrackView.getClips().get(i).getMatterWidth() + transitionGapWidth;
                } else {
                    clipX = clipX + videoTrackView.getClips().get(i).getMatterWidth();
                }
            }
            if (scrolX > clipX) {
                return timlineViewDelegate.getClipData(count - 1);
            }
        }
        // Reached only in non-last mode, because the isLast loop always returns on its final pass.
        if (count > 0) {
            return timlineViewDelegate.getClipData(count - 1);
        } else {
            return null;
        }
    }

    /**
     * INVISIBLE keeps the track's layout space. The blank area is then recomputed.
     */
    public void hideCGTrack() {
        cgTrackView.setVisibility(INVISIBLE);
        cgTrackView.hideView();
        setViewBlank();
    }

    /**
     * Also turns off clip editing on the video track. hideCGTrack does not turn it back on.
     */
    public void showCGTrack(double scrollX, double duration) {
        cgTrackView.setVisibility(VISIBLE);
        cgTrackView.showCGTrackView(scrollX, duration);
        videoTrackView.setEnbaleEditMatter(false);

    }

    public double getClipMatterWidth(int index) {
        return videoTrackView.getClips().get(index).getMatterWidth();
    }

    public void exchangeVideoClip(int clipIndex1, int clipIndex2) {
        videoTrackView.exchangeClipView(clipIndex1, clipIndex2);
    }

    /**
     * Hands the delegate to every track before setViewBlank, which immediately asks it for
     * durations and may seek.
     */
    public void setTimlineViewDelegate(CXETimlineViewDelegate timlineViewDelegate) {
        this.timlineViewDelegate = timlineViewDelegate;
        videoTrackView.setTimlineViewDelegate(timlineViewDelegate);
        cgTrackView.setTimlineViewDelegate(timlineViewDelegate);
        audioTrack.setTimlineViewDelegate(timlineViewDelegate);
        setViewBlank();
    }

    private void setListener() {
        audioTrack.setCallBack(timelineAudioTrackViewListener);
        cgTrackView.setTimelineCGTrackListener(timelineCGTrackListener);
        videoTrackView.setTimelineVideoTrackListener(onTimelineVideoTrackListener);
        scrollView.setOnScrollListener(onScrollListener);
        linOut.setOnClickListener(click);
        ivFx.setOnClickListener(click);
        ivMatte.setOnClickListener(click);
        ivMusic.setOnClickListener(click);
    }

    /**
     * Does nothing at all while a CG is being edited. A tap on empty space closes every menu and
     * indicator. A tap on an icon turns off clip editing and closes the audio menu before the
     * delegate callback.
     */
    View.OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (timlineViewDelegate.isEditIngCG()){
                return;
            }
            if (v.getId() == R.id.mv_timeline_lin_out) {

                videoTrackView.hideMatterOut();
                audioTrack.hideAudioOut();
                timlineViewDelegate.emptySpaceClick();
                videoTrackView.hideConnectFxBg();
                setShowFxOut(false);
                setShowMatteOut(false);
                setShowMusicOut(false);
            } else if (v.getId() == R.id.mv_timeline_iv_music){
                videoTrackView.setEnbaleEditMatter(false);
                audioTrack.hideAudioOut();
                videoTrackView.hideConnectFxBg();
                if (timlineViewDelegate != null) {
                    timlineViewDelegate.onClickBackGroundMusic();
                }
            } else if (v.getId() == R.id.mv_timeline_iv_fx){
                videoTrackView.setEnbaleEditMatter(false);
                audioTrack.hideAudioOut();
                videoTrackView.hideConnectFxBg();
                if (timlineViewDelegate != null) {
                    timlineViewDelegate.onClickBackGroundFx();
                }
            }else if (v.getId() == R.id.mv_timeline_iv_matte){
                videoTrackView.setEnbaleEditMatter(false);
                audioTrack.hideAudioOut();
                videoTrackView.hideConnectFxBg();
                if (timlineViewDelegate != null) {
                    timlineViewDelegate.onClickBackGroundMatte();
                }
            }
        }
    };


    /**
     * Calls scroll() with the new offset, then updates the audio menu, then enforces the CG range
     * on scrolls not made by the user.
     */
    CXEHoveringScrollview.OnScrollListener onScrollListener = new CXEHoveringScrollview.OnScrollListener() {
        @Override
        public void onScroll(int x, boolean userScroll,boolean isFinsh) {
            // dx is taken before scroll() overwrites scrollX, so its sign is the direction moved
            // since the last handled offset.
            int dx = x - scrollX;
            double videoViewWidth = videoTrackView.getMeasuredWidth();
            if (timlineViewDelegate.getDataDuration() > timlineViewDelegate.getVideoTrackDuration()) {
                double audioViewWidth = viewBlank.getMeasuredWidth();
                scroll(x, userScroll,isFinsh);
            } else {
                // With no blank area, the offset handed to scroll() is capped at the video track's
                // measured width minus 90. Example: width 1000 and x 950 give 910. The scroll view
                // itself is not moved here.
                double dingJuli = videoViewWidth - 90;
                if (x > dingJuli) {
                    scroll((int) dingJuli, userScroll,isFinsh);
                } else {
                    scroll(x, userScroll,isFinsh);
                }
            }
            if (videoTrackView.getClips().size() != 0){
                videoTrackView.hideConnectFxBg();
            }

            setAudioScrolllState(x,dx);
            // A non-user scroll with the CG track visible is kept between the CG start and end
            // offsets, and a seek goes to the matching boundary time.
            if (!userScroll) {
                if (cgTrackView.getVisibility() == VISIBLE){
                    double scrollMinX = cgTrackView.getStartScrollX();
                    if (scrollX < scrollMinX) {
                        scrollX = (int) scrollMinX;
                        scrollView.smoothScrollTo(scrollX, 0);
                        timlineViewDelegate.seek(cgTrackView.getPosition(), false,false,false);
                    } else {
                        double maxScrollX = cgTrackView.getEndScrollX();
                        if (scrollX > maxScrollX) {
                            scrollX = (int) maxScrollX;
                            scrollView.smoothScrollTo(scrollX, 0);
                            timlineViewDelegate.seek((cgTrackView.getPosition() + cgTrackView.getDuration()),false,false,false);
                        } else {
                            // When the raw x lies beyond the offset scroll() settled on, the
                            // playhead jumps to the CG end.
                            if (x > scrollX) {
                                scrollX = (int) maxScrollX;
                                scrollView.smoothScrollTo(scrollX, 0);
                                timlineViewDelegate.seek((cgTrackView.getPosition() + cgTrackView.getDuration()), false,false,false);
                            }

                        }
                    }
                }
            }

        }

        @Override
        public  void zoomIng(boolean isplush, double deltZoom){
            zoomTimelineIng(isplush,deltZoom);
        }

        @Override
        public  void zoomPre(){
            zoomTimelinePre();
        }
        @Override
        public void zoomEnd() {
            zoomTimeLineEnd();
        }


    };

    /**
     * setScrollTo only records the offset; it does not move the view.
     */
    CXETimelineCGTrackView.CXETimelineCGTrackListener timelineCGTrackListener = new CXETimelineCGTrackView.CXETimelineCGTrackListener() {
        @Override
        public void setScrollEnable(boolean isScroll) {
            scrollView.setEnableScroll(isScroll);
        }

        @Override
        public void setScrollTo(int scrollX) {
            CXETimelineView.this.scrollX = scrollX;
        }


        @Override
        public double getTimePositionInVideoTrack(double seconds) {
            return getScrollXFromTime(seconds);
        }


        @Override
        public double getTimeThisScrollX(double scrollX) {
            return getTimeScrollX(scrollX);
        }

        @Override
        public void setScrollBy(int length) {
            scrollView.smoothScrollBy(length,0);
        }

        // Acts only while the CG track is visible. It clamps the offset to the CG range and seeks
        // to the boundary, or re-seeks the current time when already inside.
        @Override
        public void resetScroll() {
            if (cgTrackView.getVisibility() == VISIBLE) {
                setViewBlank();
                double scrollMinX = cgTrackView.getStartScrollX();
                if (scrollX < scrollMinX) {
                    scrollX = (int) scrollMinX;
                    scrollView.smoothScrollTo(scrollX, 0);
                    timlineViewDelegate.seek(cgTrackView.getPosition(),false,false,false);
                } else {
                    double maxScrollX = cgTrackView.getEndScrollX();
                    if (scrollX > maxScrollX) {
                        scrollX = (int) maxScrollX;
                        scrollView.smoothScrollTo(scrollX, 0);
                        timlineViewDelegate.seek((cgTrackView.getPosition() + cgTrackView.getDuration()),false,false,false);
                    } else {
                        scrollView.smoothScrollTo(scrollX, 0);
                        timlineViewDelegate.seek(getCurrentTime(), false,false,false);
                    }
                }
            }
        }
    };


    /**
     * Lets the audio track convert between seconds and pixels with the same mapping as the video
     * track, and move the shared scroll view.
     */
    CXETimelineAudioTrackView.CXETimelineAudioTrackViewListener timelineAudioTrackViewListener = new CXETimelineAudioTrackView.CXETimelineAudioTrackViewListener() {
        @Override
        public double getScrollX(double seconds) {
            return getScrollXFromTime(seconds);
        }

        @Override
        public double getTime(double ScrollX) {
            return getTimeScrollX(ScrollX);
        }
        @Override
        public void setScrollBy(int length) {
            scrollView.smoothScrollBy(length,0);
        }

        // Returns early unless an audio menu is out. The offset is then clamped to the selected
        // audio clip's start and end X, with seeks to its start, its end or the current time.
        @Override
        public void resetScroll(CXETimelineClipDataHandle audioClipData) {
            if (!audioTrack.isShowOut()) {
                return;
            }
            int audioIndex = timlineViewDelegate.getAudioIndex(audioClipData);
            if (audioTrack.getVisibility() == VISIBLE) {
                setViewBlank();
                double scrollMinX = audioTrack.getClips().get(audioIndex).getStartX();
                if (scrollX < scrollMinX) {
                    scrollX = (int) scrollMinX;
                    scrollView.smoothScrollTo(scrollX, 0);
                    timlineViewDelegate.seek(timlineViewDelegate.getClipPosition(audioClipData), false,false,false);
                } else {
                    double maxScrollX = audioTrack.getClips().get(audioIndex).getEndX();
                    if (scrollX > maxScrollX) {
                        scrollX = (int) maxScrollX;
                        scrollView.smoothScrollTo(scrollX, 0);
                        timlineViewDelegate.seek((timlineViewDelegate.getClipPosition(audioClipData)+ timlineViewDelegate.getAudioClipDuration(audioClipData)),false,false,false);
                    } else {
                        scrollView.smoothScrollTo(scrollX, 0);
                        timlineViewDelegate.seek(getCurrentTime(), false,false,false);
                    }
                }
            }
        }

        @Override
        public void setScrollViewScrollEnable(boolean isScroll) {
            scrollView.setEnableScroll(isScroll);
        }

        // Returns the widest of the three tracks. Example: widths 800, 600 and 900 give 900.
        @Override
        public double getTimelineWidth() {
            double videoWidth = videoTrackView.getWidth();
            double cgWidth = cgTrackView.getWidth();
            double audioWidth = audioTrack.getWidth();
            if (videoWidth > cgWidth){
                cgWidth = videoWidth;
            }
            if (cgWidth > audioWidth){
                audioWidth = cgWidth;
            }
            return audioWidth;
        }
    };


    private CXETimelineVideoTrackView.CXETimelineVideoTrackListener onTimelineVideoTrackListener = new CXETimelineVideoTrackView.CXETimelineVideoTrackListener() {
        @Override
        public void setScrollEnable(boolean isScroll) {
            scrollView.setEnableScroll(isScroll);
        }

        // Both jumps update the stored offset along with the view and report no current clip.
        @Override
        public void setScrollTo(int x) {
            scrollX = x;
            scrollView.smoothScrollTo(x, 0);
            timlineViewDelegate.currentClicpChanged(null);
        }

        @Override
        public void setScrollBy(int length) {
            scrollX = scrollX + length;
            scrollView.smoothScrollBy(length, 0);
            timlineViewDelegate.currentClicpChanged(null);
        }

        // Right trim: the view moves only when the clip's new end falls left of the offset,
        // pulling the playhead to that end. Left trim: the offset moves by length but never before
        // the clip start. Example: offset 500, start 480 and length -30 give 480. scrollTo moves
        // the view at once rather than animating.
        @Override
        public void setTrimScrollBy(boolean isLeft, CXETimelineClipDataHandle matter, int length) {
            if (!isLeft) {
                double endX = videoTrackView.getMatterEndPosition(matter) + length;
                if (endX < scrollX) {
                    scrollX = (int) endX;
                    scrollView.scrollTo(scrollX, 0);
                    timlineViewDelegate.currentClicpChanged(matter);
                }
                return;
            }
            if (matter == null) {
                scrollX = scrollX + length;
            } else {
                double startX = videoTrackView.getMatterStartPosition(matter);
                if (scrollX + length < startX) {
                    scrollX = (int) startX;
                } else {
                    scrollX = scrollX + length;
                }
            }
            scrollView.scrollTo(scrollX, 0);
            if (matter != null) {
                timlineViewDelegate.currentClicpChanged(matter);
            }
        }

        @Override
        public void stopAndPlay() {
            timlineViewDelegate.stopPlay();
        }

        @Override
        public void connectClick(CXETimelineClipDataHandle matter) {
            scrollToClipEnd(matter);
        }

        @Override
        public void seek(CXETimelineClipDataHandle matter, double seconds) {
            if (timlineViewDelegate != null) {
                timlineViewDelegate.seek(seconds, false, false, false);
            }
        }

        @Override
        public void scrollToThisClipEnd(CXETimelineClipDataHandle matter) {
            if (matter == null) {
                return;
            }
            scrollToClipEnd(matter);
        }

        @Override
        public void scrollToThisClipStart(CXETimelineClipDataHandle matter) {
            if (matter == null) {
                return;
            }
            scrollToClipStart(matter);
        }

        // Negative times are clamped to 0, the same as the outer getCurrentTime.
        @Override
        public double getCurrentTime() {
            return Math.max(0, getTimeScrollX(scrollX));
        }

        @Override
        public CXETimelineClipDataHandle getCurrentClipData() {
            return getCurrentClipDatas(false);
        }

        @Override
        public void seek(double seconds) {
            scrollToTime(seconds, false);
        }
    };


    /**
     * With an audio menu out and the offset outside that clip's start to end X, the menu moves to
     * the adjacent clip or closes. Moving left (dx < 0), it passes to the previous clip only if
     * that clip ends exactly at this clip's position and x is past the previous clip's start X.
     */
    private void setAudioScrolllState(int x, int dx) {
        if (!audioTrack.isShowOut()) {
            return;
        }
        CXETimelineClipDataHandle mAudioPresentationState = audioTrack.getShowClipData();

        if (mAudioPresentationState != null) {
            int mAudioClipIndex = timlineViewDelegate.getAudioIndex(mAudioPresentationState);
            double mScrollX = audioTrack.getClips().get(mAudioClipIndex).getStartX();
            double mEndScrollX = audioTrack.getClips().get(mAudioClipIndex).getEndX();
            if (scrollX < mScrollX || scrollX > mEndScrollX) {
                if (dx < 0) {
                    if (mAudioClipIndex == 0) {
                        audioTrack.hideAudioOut();
                        timlineViewDelegate.emptySpaceClick();
                    } else {
                        double positionTime = timlineViewDelegate.getClipPosition(timlineViewDelegate.getAudio(mAudioClipIndex - 1));
                        double duration = timlineViewDelegate.getAudioClipDuration(timlineViewDelegate.getAudio(mAudioClipIndex - 1));
                        double positionTimeFront = timlineViewDelegate.getClipPosition(mAudioPresentationState);

                        if ((positionTime + duration) == positionTimeFront) {
                            if (x > audioTrack.getClips().get(mAudioClipIndex - 1).getStartX()) {
                                audioTrack.showAudioOut(mAudioClipIndex - 1);
                            } else {
                                audioTrack.hideAudioOut();
                                timlineViewDelegate.emptySpaceClick();
                            }

                        } else {
                            audioTrack.hideAudioOut();
                            timlineViewDelegate.emptySpaceClick();
                        }
                    }
                } else {
                    if (mAudioClipIndex == audioTrack.getClips().size() - 1) {
                        audioTrack.hideAudioOut();
                        timlineViewDelegate.emptySpaceClick();
                    } else {
                        double positionTime = timlineViewDelegate.getClipPosition(timlineViewDelegate.getAudio(mAudioClipIndex));
                        double duration = timlineViewDelegate.getAudioClipDuration(timlineViewDelegate.getAudio(mAudioClipIndex));
                        double positionTimeBack = timlineViewDelegate.getClipPosition(timlineViewDelegate.getAudio(mAudioClipIndex + 1));
                        if ((positionTime + duration) == positionTimeBack) {
                            if (x < audioTrack.getClips().get(mAudioClipIndex + 1).getEndX()) {
                                audioTrack.showAudioOut(mAudioClipIndex + 1);
                            } else {
                                audioTrack.hideAudioOut();
                                timlineViewDelegate.emptySpaceClick();
                            }

                        } else {
                            audioTrack.hideAudioOut();
                            timlineViewDelegate.emptySpaceClick();
                        }
                    }
                }
            }
        }
    }


    /**
     * Time under the stored offset, never below 0.
     */
    public double getCurrentTime() {

        return Math.max(0, getTimeScrollX(scrollX));
    }

    /**
     * 计算出时间点的距离
     */
    private double getScrollXFromTime(double seconds) {
        // Past the video track's end, the offset is the blank-area pixels plus the full track
        // width rebuilt by the loop. Example: widths 100 and 200, track 10 s, 16 s, zoom 1:
        // 6/12*260 = 130, plus 100 + 150 + 200, gives 580.
        double videoTrackDurtion = timlineViewDelegate.getVideoTrackDuration();

        if (seconds > videoTrackDurtion) {

            double clipX = getBlankViewX(videoTrackDurtion, seconds);

            int count = videoTrackView.getClips().size();
            for (int i = 0; i < count; i++)
                if (i == 0) {
                    clipX = clipX + videoTrackView.getClips().get(i).getMatterWidth();
                } else {
                    double matterWidth = videoTrackView.getClips().get(i).getMatterWidth();
                    clipX = clipX + 90 + 60 + matterWidth;
                }
            return clipX;
        }
        int count = videoTrackView.getClips().size();
        double clipX = 0;
        // Clip i spans the time from its position for transitionIn plus duration. The transition
        // part maps onto the 150 px gap, the rest onto its matter width. Example: before-gap
        // offset 100, position 5, transition 1, duration 4, width 200: 5.5 s gives 175, and 7 s
        // gives 100 + 150 + 1*50 = 300.
        for (int i = 0; i < count; i++) {
            CXETimelineClipDataHandle matter = timlineViewDelegate.getClipData(i);
            double positionTime = timlineViewDelegate.getClipPosition(matter);
            double duration = timlineViewDelegate.getClipDuration(matter);
            double transformDuration = timlineViewDelegate.getTransitionInDuration(matter);
            if (seconds >= positionTime &&
                        seconds < positionTime + transformDuration + duration) {
                // With no transition, the gap holds no time, so the clip's first second-fraction
                // starts at the far side of the gap.
                if (transformDuration == 0) {
                    if (i != 0) {
                        clipX = clipX + (double) transitionGapWidth;
                    }
                    return clipX + (seconds - positionTime) * (double) videoTrackView.getClips().get(i).getMatterWidth() / duration;
                }

                if (seconds < positionTime + transformDuration) {
                    return clipX + (seconds - positionTime) * ((double) transitionGapWidth / transformDuration);
                }
                return clipX  + transitionGapWidth + (seconds - positionTime - transformDuration) * ((double) videoTrackView.getClips().get(i).getMatterWidth() / duration);

            } else {
                if (i == 0) {
                    clipX = clipX + videoTrackView.getClips().get(i).getMatterWidth();
                } else {

                    clipX = clipX + (double) transitionGapWidth;
                    clipX = clipX + (double) videoTrackView.getClips().get(i).getMatterWidth();
                }
            }
        }
        // A time covered by no clip, such as exactly the video track end, gives the end of the
        // last clip.
        Log.i("anying" , "没有----------》");
        return clipX;
    }

    /**
     * 260 px per 12 s, scaled by the delegate's zoom. Example: 6 s at zoom 2 gives 260 px.
     */
    private double getBlankViewX(double videoTrackDuration, double seconds) {
        return (seconds - videoTrackDuration) / 12.0 * 260.0 * timlineViewDelegate.getAudioTrackZoom();
    }


    /**
     * 累加相应的值。
     */
    private double getTimeScrollX(double scrollX) {
        // Inverse of getScrollXFromTime. Clip 0 is assumed to start at time 0. With the same
        // example, offset 175 gives 5 + 75 * (1/150) = 5.5 s, and offset 300 gives 5 + 1 + 50 *
        // (4/200) = 7 s.
        int count = videoTrackView.getClips().size();
        double clipX = 0;
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                if (scrollX < videoTrackView.getClips().get(i).getMatterWidth()) {
                    CXETimelineClipDataHandle datHandle = timlineViewDelegate.getClipData(i);

                    double clipDuration = timlineViewDelegate.getClipDuration(datHandle);
                    return clipDuration / videoTrackView.getClips().get(i).getMatterWidth() * scrollX;
                } else {
                    clipX = videoTrackView.getClips().get(i).getMatterWidth();
                }
            } else {
                if (scrollX < clipX + transitionGapWidth) {
                    CXETimelineClipDataHandle datHandle = timlineViewDelegate.getClipData(i);

                    return timlineViewDelegate.getClipPosition(datHandle) + (scrollX - clipX) * (timlineViewDelegate.getTransitionInDuration(datHandle) / (double) transitionGapWidth);

                } else {
                    if (scrollX < clipX + videoTrackView.getClips().get(i).getMatterWidth() + transitionGapWidth) {
                        CXETimelineClipDataHandle datHandle = timlineViewDelegate.getClipData(i);
                        double transitionIn = timlineViewDelegate.getTransitionInDuration(datHandle);
                        double duration = timlineViewDelegate.getClipDuration(datHandle);
                        return timlineViewDelegate.getClipPosition(datHandle) + transitionIn + (scrollX - clipX - 90 - 60) * (duration / videoTrackView.getClips().get(i).getMatterWidth());
                    } else {
                        clipX = clipX + videoTrackView.getClips().get(i).getMatterWidth() + transitionGapWidth;
                    }
                }
            }
        }
        // The full width of all clips and gaps. An offset exactly equal to it falls through to the
        // data duration below.
        double trackWidth = 0;
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                trackWidth = trackWidth + videoTrackView.getClips().get(i).getMatterWidth();
            } else {
                trackWidth = trackWidth + transitionGapWidth + videoTrackView.getClips().get(i).getMatterWidth();
            }
        }
        // Past the last clip, time continues at 12 s per 260 px, scaled by the audio-track zoom. If there are
        // no clips, an offset of 0 or less returns the data duration.
        if (scrollX > trackWidth) {
            return timlineViewDelegate.getVideoTrackDuration() + (scrollX - trackWidth) / 260.0 / timlineViewDelegate.getAudioTrackZoom() * 12.0;
        }

        return timlineViewDelegate.getDataDuration();
    }

    /**
     * Stores the offset, finds the clip or gap under it, reports that clip and seeks to the
     * matching time. Some gap cases move the offset again.
     */
    private void scroll(int scrollX, boolean userScroll,boolean isFinsh) {
        this.scrollX = scrollX;
        int count = videoTrackView.getClips().size();
        double clipX = 0;
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                CXETimelineClipDataHandle datHandle = timlineViewDelegate.getClipData(0);
                if (this.scrollX < videoTrackView.getClips().get(0).getMatterWidth()) {
                    double duration = (double) this.scrollX * (timlineViewDelegate.getClipDuration(datHandle)/ videoTrackView.getClips().get(0).getMatterWidth());
                    if (timlineViewDelegate != null) {
                        timlineViewDelegate.currentClicpChanged(datHandle);
                        timlineViewDelegate.seek(duration, userScroll,false,isFinsh);
                    }
                    videoTrackView.changeMoveMatterHandler(datHandle);
                    return;
                } else {
                    clipX = clipX + videoTrackView.getClips().get(0).getMatterWidth();
                }
            } else {
                CXETimelineClipDataHandle datHandle = timlineViewDelegate.getClipData(i);

                // Inside a gap, a user drag seeks proportionally through the transition. A
                // non-user scroll does the same only if the clip has a transition and the clip
                // menu is closed.
                if (this.scrollX < clipX + transitionGapWidth) {
                    if (userScroll) {
                        double duration = timlineViewDelegate.getClipPosition(datHandle) + ((double) this.scrollX - clipX) * (timlineViewDelegate.getTransitionInDuration(datHandle) / (double) transitionGapWidth);
                        if (timlineViewDelegate != null) {
                            timlineViewDelegate.currentClicpChanged(datHandle);
                            timlineViewDelegate.seek(duration, userScroll,false,isFinsh);

                        }
                        return;
                    } else {

                        if (timlineViewDelegate.getTransitionInDuration(datHandle) > 0 && !timlineViewDelegate.getMatterMenuIsShow()) {
                            double duration = timlineViewDelegate.getClipPosition(datHandle) + ((double) this.scrollX - clipX) * (timlineViewDelegate.getTransitionInDuration(datHandle) / (double) transitionGapWidth);
                            if (timlineViewDelegate != null) {
                                timlineViewDelegate.currentClicpChanged(datHandle);
                                timlineViewDelegate.seek(duration, userScroll,false,isFinsh);

                            }
                            return;
                        } else {
                            // Otherwise the offset snaps out of the gap. Under 75 px in, it goes
                            // back to the previous clip's end and seeks to this clip's position
                            // with the third seek flag set. Otherwise it goes forward past the
                            // gap. Example: gap starting at 100, offset 160 snaps to 100 and
                            // offset 200 snaps to 250.
                            if ((double) this.scrollX - clipX < 25 * 3) {
                                this.scrollX = (int) clipX;
                                scrollView.smoothScrollTo(this.scrollX, 0);
                                double duration = timlineViewDelegate.getClipPosition(datHandle);
                                if (timlineViewDelegate != null) {
                                    timlineViewDelegate.currentClicpChanged(timlineViewDelegate.getClipData(i - 1));
                                    timlineViewDelegate.seek(duration, userScroll,true,isFinsh);
                                }
                                videoTrackView.changeMoveMatterHandler( timlineViewDelegate.getClipData(i - 1));
                                return;
                            } else {
                                this.scrollX = (int) clipX + transitionGapWidth;
                                scrollView.smoothScrollTo(this.scrollX, 0);
                                double duration = timlineViewDelegate.getClipPosition(datHandle) + timlineViewDelegate.getTransitionInDuration(datHandle);
                                if (timlineViewDelegate != null) {
                                    timlineViewDelegate.currentClicpChanged(datHandle);
                                    timlineViewDelegate.seek(duration, userScroll,false,isFinsh);
                                }
                                videoTrackView.changeMoveMatterHandler(timlineViewDelegate.getClipData(i));
                                return;
                            }

                        }
                    }
                } else if (this.scrollX < clipX + transitionGapWidth + videoTrackView.getClips().get(i).getMatterWidth()) {
                    double duration = timlineViewDelegate.getClipPosition(datHandle) + timlineViewDelegate.getTransitionInDuration(datHandle) + ((double) this.scrollX - clipX - transitionGapWidth) * (timlineViewDelegate.getClipDuration(timlineViewDelegate.getClipData(i)) / (double) videoTrackView.getClips().get(i).getMatterWidth());
                    if (timlineViewDelegate != null) {
                        timlineViewDelegate.currentClicpChanged(datHandle);
                        timlineViewDelegate.seek(duration, userScroll,false,isFinsh);

                    }
                    videoTrackView.changeMoveMatterHandler(datHandle);
                    return;
                } else {
                    clipX = clipX + transitionGapWidth + videoTrackView.getClips().get(i).getMatterWidth();
                }
            }
        }

        // Past every clip with no blank area, the seek goes straight to the data end.
        if (timlineViewDelegate.getDataDuration() == timlineViewDelegate.getVideoTrackDuration()) {
            timlineViewDelegate.seek(timlineViewDelegate.getDataDuration(), userScroll,false,isFinsh);
            return;
        }

        double trackWidth = 0;
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                trackWidth = trackWidth + videoTrackView.getClips().get(i).getMatterWidth();
            } else {
                trackWidth = trackWidth + transitionGapWidth + videoTrackView.getClips().get(i).getMatterWidth();
            }
        }
        if (this.scrollX < trackWidth) {
            return;
        }
        // Times within 0.1 s of the data end are rounded up to it. Example: data 20 s and a
        // computed 19.95 s give 20 s.
        double duration = timlineViewDelegate.getVideoTrackDuration() + (this.scrollX - trackWidth) / 260.0 / timlineViewDelegate.getAudioTrackZoom() * 12.0;
        if (duration > timlineViewDelegate.getDataDuration() - 0.1) {
            duration = timlineViewDelegate.getDataDuration();
        }

        timlineViewDelegate.seek(duration, userScroll,false,isFinsh);
    }

    /**
     * Jumps to the clip's end offset, truncated to int, and makes it the current clip.
     * scrollToClipStart does the same with the start offset.
     */
    public void scrollToClipEnd(CXETimelineClipDataHandle matter) {
        if (matter == null) {
            return;
        }
        this.scrollX = (int) videoTrackView.getMatterEndPosition(matter);
        scrollView.smoothScrollTo(this.scrollX, 0);
        timlineViewDelegate.currentClicpChanged(matter);
    }

    public void scrollToClipStart(CXETimelineClipDataHandle matter) {
        if (matter == null) {
            return;
        }
        this.scrollX = (int) videoTrackView.getMatterStartPosition(matter);
        scrollView.smoothScrollTo(this.scrollX, 0);
        timlineViewDelegate.currentClicpChanged(matter);
    }

    public void setListMatter(int count) {
        videoTrackView.setVideoTrackViewData(count);
    }


    private void findView(View view) {
        re = (RelativeLayout)view.findViewById(R.id.re);
        scrollView = (CXEHoveringScrollview) view.findViewById(R.id.mv_timeline_scrollview);
        viewStart = view.findViewById(R.id.mv_timeline_view_start);
        viewEnd = view.findViewById(R.id.mv_timeline_view_end);
        reTrack = (RelativeLayout)view.findViewById(R.id.mv_timeline_re_track);
        videoTrackView = (CXETimelineVideoTrackView) view.findViewById(R.id.mv_timeline_videotrack);
        cgTrackView = (CXETimelineCGTrackView) view.findViewById(R.id.mv_timeline_cgtrack);
        linOut = (LinearLayout) view.findViewById(R.id.mv_timeline_lin_out);
        ivFx = (ImageView) view.findViewById(R.id.mv_timeline_iv_fx);
        ivMatte = (ImageView) view.findViewById(R.id.mv_timeline_iv_matte);
        ivMusic = (ImageView)view.findViewById(R.id.mv_timeline_iv_music);
        viewBlank = view.findViewById(R.id.mv_timeline_blank_view);
        audioTrack = (CXETimelineAudioTrackView)view.findViewById(R.id.mv_timeline_audiotrack);
        viewFx = view.findViewById(R.id.mv_timeline_view_fx);
        viewMatte =  view.findViewById(R.id.mv_timeline_view_matte);
        viewMusic = view.findViewById(R.id.mv_timeline_view_music);
    }


    public void showFilter(boolean isShow) {
        if (isShow){
            ivFx.setVisibility(VISIBLE);
        }else {
            ivFx.setVisibility(GONE);
            viewFx.setVisibility(GONE);
        }
    }
    public void showMatte(boolean isShow) {
        if (isShow){
            ivMatte.setVisibility(VISIBLE);
        }else {
            ivMatte.setVisibility(GONE);
            viewMatte.setVisibility(GONE);
        }
    }
    public void showMusic(boolean isShow) {
        if (isShow){
            ivMusic.setVisibility(VISIBLE);
        }else {
            ivMusic.setVisibility(GONE);
            viewMusic.setVisibility(GONE);
        }
    }

    /**
     * The start and end spacer views are sized from the screen width: half of it less 45 px, and
     * 520 px tall.
     */
    public void setView() {
        re.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewTrackBackground);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams((int)(CXEAppConstants.screenWidth / 2 - 45.0), 520);
        viewStart.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 =
                new LinearLayout.LayoutParams((int)(CXEAppConstants.screenWidth / 2 - 45.0), 520);
        viewEnd.setLayoutParams(layoutParams2);

    }

    /**
     * First pulls a playhead past the data duration back to the end. Then it sizes the blank area
     * from the extra duration at 260 px per 12 s, with no zoom applied. Example: data 20 s and
     * video 14 s give 130 px; zero or a negative extra duration gives 0.
     */
    public void setViewBlank() {
        double currentTime = getCurrentTime();
        double duration = timlineViewDelegate.getDataDuration();
        if (currentTime > duration) {
            timlineViewDelegate.seek(duration, false,false,false);
            scrollToTime(duration,false);
        }
        double blanDuration = duration - timlineViewDelegate.getVideoTrackDuration();
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) viewBlank.getLayoutParams();
        if (blanDuration > 0) {
            layoutParams.width = (int)(blanDuration / 12.0 * 260.0);
        } else {
            layoutParams.width = 0;
        }
        viewBlank.setLayoutParams(layoutParams);
        invalidate();
    }


    public CXETimelineCGTrackView getCgTrackView() {
        return cgTrackView;
    }

    /**
     * After cutting, the video track shows the start of the clip at clipIndex + 1 once 300 ms have
     * passed, posted through viewStart.
     */
    public void cutVideoClip(int clipIndex) {

        videoTrackView.cutClip(clipIndex);
        viewStart.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoTrackView.showThisMatterStart(clipIndex + 1);
            }
        },300);

    }

    public void updateMuteFlag(int clipIndex) {
        videoTrackView.updateMuteFlag(clipIndex);
    }

    public void updateTransitionFxFlag(int index) {
        videoTrackView.updateTransitionFxFlag(index);
    }

    public void setEnbaleEditMatter(boolean isAble) {
        videoTrackView.setEnbaleEditMatter(isAble);
    }
}
