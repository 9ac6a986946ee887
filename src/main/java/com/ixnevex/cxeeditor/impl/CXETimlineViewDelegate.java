/*
 * Callback contract for a timeline view. It reads clip and audio data through opaque clip handles,
 * converts between handles and indices, reports taps, seeks and edits, and requests frame
 * thumbnails. Trims and moves arrive as multi-step calls whose parameters grow with each step.
 */
package com.ixnevex.cxeeditor.impl;

import android.graphics.Bitmap;
import android.util.SizeF;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxeeditor.impl.data.CXEEditFxPannelType;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineVideoClipView;

import java.util.UUID;

public interface CXETimlineViewDelegate {
    ///时间线长度
    double getDataDuration();
    ///用户点击了空白区域
    void emptySpaceClick();
    ///获取片段索引
    int getClipIndex(CXETimelineClipDataHandle newSelectedElement);
    ///获取指定索引的片段
    CXETimelineClipDataHandle getClipData(int index);
    ///获取当前片段时长
    double getClipDuration(CXETimelineClipDataHandle newSelectElement);
    ///获取当前片段位置
    double getClipPosition(CXETimelineClipDataHandle newSelectElement);
    ///播放头移动代理
    void seek(double position, boolean isPlaying, boolean isSeekingAction, boolean isLocationinHead);
    /**
     * There are two frame-image paths. This overload returns a Bitmap for one time and size
     * directly. The overloads that take a clip view return void, so their images must reach the
     * view by another route.
     */
    Bitmap getClipFrameImage(CXETimelineClipDataHandle clipDataHandle,double tartgetTime,SizeF sizeF);
    void getClipFrameImages(CXETimelineVideoClipView view);

    boolean isEditIngCG();
    boolean getIsExistInnerFx(CXETimelineClipDataHandle clipDataHandle);
    boolean getClipTrimInValid(CXETimelineClipDataHandle newSelectElement);
    boolean getClipTrimOutValid(CXETimelineClipDataHandle newSelectElement);
    double getSpeed(CXETimelineClipDataHandle clipData);
    boolean getMatterMenuIsShow();

    void audioMoveEnd(CXETimelineClipDataHandle clipData, double position);
    /**
     * Audio trims come as three calls: audioTrimePre gets only the side (isFront) and the clip,
     * audioTrimeIng adds a duration, and audioTrimeEnd adds the final position as well. Moves use
     * the same start, move and end pattern, each with a position.
     */
    void audioTrimeEnd(boolean isFront, double duration, double position, CXETimelineClipDataHandle clipData);
    void audioTrimeIng(boolean isFront, double duration, CXETimelineClipDataHandle clipData);
    void audioTrimePre(boolean isFront, CXETimelineClipDataHandle clipData);
    void audioMove(CXETimelineClipDataHandle clipData, double position);
    void audioMoveStart(CXETimelineClipDataHandle clipData, double position);

    /**
     * Clip trims use the same three parameter sets as the audio trim calls.
     */
    void clipTrimeEnd(boolean isFront, double duration, double position, CXETimelineClipDataHandle clipData);
    void clipTrimeIng(boolean isFront, double duration, CXETimelineClipDataHandle clipData);
    void clipTrimePre(boolean isFront, CXETimelineClipDataHandle clipData);

    void currentClicpChanged(CXETimelineClipDataHandle currentSelectClip);

    void exchangeVideoClipData(CXETimelineClipDataHandle currentClip);

    CXETimelineClipDataHandle getAudio(int index);
    String getClipName(CXETimelineClipDataHandle currentSelectAudio);
    double getAudioClipDuration(CXETimelineClipDataHandle clipDataHandle);
    boolean getIsMute(CXETimelineClipDataHandle clipDataHandle);
    double getClipPhysicalDuration(CXETimelineClipDataHandle clipDataHandle);
    int getAudioIndex(CXETimelineClipDataHandle currentSelectAudio);
    void stopPlay();
    /**
     * setAudioTrackZoom and getAudioTrackZoom form a pair, so the zoom value lives on the
     * implementer's side.
     */
    void setAudioTrackZoom(double trackZoom);
    double getAudioTrackZoom();
    double getClipVolume(CXETimelineClipDataHandle currentSelectAudio);
    boolean getIsEndClicp(CXETimelineClipDataHandle clipDataHandle);
    void shutDownLoadClipFrameImages();

    double getTransitionOutDuration(CXETimelineClipDataHandle currentSelectClip);

    boolean hasTitlesOrTrailer(CXETimelineClipDataHandle clipDataHandle);
    double getVideoTrackDuration();
    boolean isPlayIing();
    int getTransitionFxType(CXETimelineClipDataHandle clipDataHandle);
    double getTransitionInDuration(CXETimelineClipDataHandle selectClipData);

    String getClipUrl(CXETimelineClipDataHandle clipDataHandle);
    double getClipMinDuration(CXETimelineClipDataHandle clipDataHandle);
    UUID getClipUUID(CXETimelineClipDataHandle clipDataHandle);
    boolean getClipIsImage(CXETimelineClipDataHandle clipDataHandle);
    double getClipTrimIn(CXETimelineClipDataHandle clipDataHandle);

    void onClickConnectFX(CXETimelineClipDataHandle selectClipData);

    double getClipTrimOut(CXETimelineClipDataHandle clipDataHandle);
    void getClipFrameImage(CXETimelineVideoClipView clipView, boolean atTrimIn);

    CXETimelineClipDataHandle getLastClipLData(CXETimelineClipDataHandle clipDataHandle);
    CXETimelineClipDataHandle getNextClipLData(CXETimelineClipDataHandle clipDataHandle);

    void changeBottomMenuState(boolean isHidden);

    void changeAudioMenuState(boolean isHidden);

    void onClickBackGroundFx();
    void onClickBackGroundMusic();
    void onClickBackGroundMatte();
    /**
     * changeLabelLinePosition takes an int position, while resetLabelLinePosition takes none, so
     * the implementer chooses the reset target.
     */
    void changeLabelLinePosition(int position);
    void resetLabelLinePosition();

    //  当前的特效面板,正在编辑哪个页面
    CXEEditFxPannelType currentFxPannelType();
}
