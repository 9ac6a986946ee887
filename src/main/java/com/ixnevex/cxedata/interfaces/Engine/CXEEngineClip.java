/*
 * The engine's view of a clip: its id, media type, placement on the track (track in/out), range in
 * the source (trim in/out), fx window, volume and fx. Within this interface only the fx in/out
 * positions have setters. Listeners registered through addUpdateNoftiy receive a
 * CXEEngineClipUpdateType that names what changed. The nested helper passes its media checks on to
 * the clip's CLIP_CLASS.
 */
package com.ixnevex.cxedata.interfaces.Engine;

import com.ixnevex.cxedata.interfaces.Common.Adaption;
import com.ixnevex.cxedata.interfaces.Common.CLIP_CLASS;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * clip结构：
 * 对于engine而言，是一个最小的设计了长度的逻辑实体。
 */
public interface CXEEngineClip
{
    /**
     * 获取clip的UID
     */
    UUID getClipID();

    /**
     * clip的类型
     */
    CLIP_CLASS getMediaType();

    /**
     * clip在整个时间线上的渲染长度
     */
    double getClipDuration();

    /**
     * clip在timelone上的起始时间（秒）
     */
    double getTrackInPosition();

    /**
     * clip在timelone的结束时间（秒）
     */
    double getTrackOutPosition();

    /**
     * clip在素材上的起始时间（秒）
     */
    double getTrimInPosition();

    /**
     * clip在素材上的结束时间（秒）
     */
    double getTrimOutPosition();

    /**
     * clip在timelone上第一个transition的结束时刻（秒）
     */
    double getFxInPosition();

    /**
     * clip在timelone上最后一个transition的开始时刻（秒）
     */
    double getFxOutPosition();

    /**
     * clip音量加权系数
     */
    double getVolume();

    /**
     * 对应的fx，返回的是fx的集合，可以从中找到不同的fx
     */
    
    ArrayList<CXEFxObject> getInnerFxArray();

    /**
     * 作为transition，只有一个getTransitionFx
     */
    CXEFxObject getTransitionFx();
    
    /**
     * These two setters are the only mutators this interface declares, besides listener
     * registration.
     */
    void setFxInPosition(double fxInPosition);
    
    void setFxOutPosition(double fxOutPosition);
    

    
    /**
     * clip更新的事件回调
     */
    
    void addUpdateNoftiy(CXEEngineClipUpdateNotify notifiy);

    void removeUpdateNotify(CXEEngineClipUpdateNotify notifiy);

    Adaption getAdaptionMode();

    /**
     * Static checks that call the CLIP_CLASS bit tests. A clip typed VA reports true for both
     * isVideo and isAudio. The clip and its media type must be non-null, or the call throws
     * NullPointerException.
     */
    class helper
    {
        public static boolean isVideo(CXEEngineClip clip)
        {
            return clip.getMediaType().isVideo();
        }

        public static boolean isAudio(CXEEngineClip clip)
        {
            return clip.getMediaType().isAudio();
        }
    }

}
