/*
 * An engine track: a CLIP_CLASS type, an id, a timeline type, lists of audio gains and mix values,
 * and clips reached by index or as a list. The nested helper classifies a track by its media bits.
 * It also tests whether two clips overlap, using half-open ranges built from their track in and
 * out positions.
 */
package com.ixnevex.cxedata.interfaces.Engine;

import com.ixnevex.cxedata.interfaces.Common.CLIP_CLASS;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;

import java.util.ArrayList;
import java.util.UUID;

/**
 * track结构：
 * 对于engine而言，是一个最小的设计了长度的临时逻辑实体。
 */
public interface CXEEngineTrack
{
    CLIP_CLASS getTrackType();

    UUID getTrackId();

    CXETimelineTrackType getType();

    /**
     * Audio路的静音/独听/音量
     */
    ArrayList<Integer> getAudioChannelGain();

    ArrayList<Integer> getMixData();

    int getClipCount();

    CXEEngineClip getEngineClip(int clipIndex);

    /**
     * 获取当前轨道下的总clip.
     */
    ArrayList<CXEEngineClip> getClipArray();

    int getTrackIndex();

    boolean isValid();

    class helper
    {
        public static boolean isVideo(CXEEngineTrack track)
        {
            return track.getTrackType().isVideo();
        }

        public static boolean isAudio(CXEEngineTrack track)
        {
            return track.getTrackType().isAudio();
        }

        public static boolean isInRange(double timestamp, double startPos, double endPos)
        {
            // A half-open range: the start is included and the end is not. With start 1.0 and end
            // 2.0, a timestamp of 1.0 is inside and 2.0 is outside.
            return startPos <= timestamp && timestamp < endPos;
        }

        // 两个clip相交：一个的起点落在另一个的[trackIn, trackOut)范围内
        public static boolean isClipIntersect(CXEEngineClip current, CXEEngineClip other)
        {
            if (isInRange(other.getTrackInPosition(), current.getTrackInPosition(), current.getTrackOutPosition()))
            {
                return true;
            }
            // The test runs both ways because only the later-starting clip's start falls inside
            // the other clip. Clips that touch end to start (out 3.0, in 3.0) do not intersect.
            if (isInRange(current.getTrackInPosition(), other.getTrackInPosition(), other.getTrackOutPosition()))
            {
                return true;
            }
            return false;
        }
    }
}
