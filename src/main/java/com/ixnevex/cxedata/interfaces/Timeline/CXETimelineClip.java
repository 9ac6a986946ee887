/*
 * Declares the contract for a clip on a track: its identity, owning track and class, position and
 * durations, speed, volume and mute, trim points, image-crop settings, in and out transition
 * effects, inner effects chosen by effect type, geoinformation, and JSON conversion. It extends
 * the empty CXETimelineClipDataHandle, so a clip can be passed wherever that handle type is
 * expected.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

import com.ixnevex.cxedata.interfaces.Common.CLIP_CLASS;
import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.util.ArrayList;
import java.util.UUID;

public interface CXETimelineClip extends CXETimelineClipDataHandle {

    CLIP_CLASS getType();
    UUID getIdentify();
    CXETimelineTrack getBelongTrack();
    boolean getImageCropIsAction();
    void setImageCropIsAction(boolean value);
    boolean getImageCropIsFullScreen();
    void setImageCropIsFullScreen(boolean value);
    void setImageCropKeyFrames(ArrayList<CXImageCropKeyFrame> value);

    /**
     * Position and duration are doubles, and the track in and out values are read-only here, with
     * no setters.
     */
    double getPosition();
    void setPosition(double value);

    double getMinDuration();
    double getMinDuration(boolean transitionFx);

    double getDuration();
    void setDuration(double value);

    double getPhysicalDuration();
    void setPhysicalDuration(double value);

    double getSpeed();
    void setSpeed(double value);

    boolean getIsMute();
    void setIsMute(boolean value);

    double getVolume();
    void setVolume(double value);

    double getTrimIn();
    void setTrimIn(double value);

    double getTrimOut();
    void setTrimOut(double value);

    double getTrackIn();
    double getTrackOut();

    CXEFxObject getTransitionFx();
    /**
     * maxTransitionFxDuration, addTransitionFxValid and removeTransitionFx take an isIn flag that
     * chooses the in side or the out side.
     */
    double maxTransitionFxDuration(boolean isIn);
    void addTransitionFx(CXEFxObject fx);
    void addTransitionFx(CXEFxObject fx, double duration);
    void changeTransitionFxTime(double duration);
    boolean addTransitionFxValid(double duration, boolean isIn);
    void removeTransitionFx(boolean isIn);
    double getTransitionInDuration();
    double getTransitionOutDuration();
    boolean getTransitionInValid();
    boolean getTransitionOutValid();
    boolean getTrimInValid();
    boolean getTrimOutInValid();
    void setTransitionInDuration(double value);
    void setTransitionOutDuration(double value);

    void addInnerFx(CXEFxObject fx);
    /**
     * innerFx, updateInnerFx, removeInnerFx and existFx all choose the inner effect by CXEFxType
     * rather than by index.
     */
    CXEFxObject innerFx(CXEFxType type);
    void updateInnerFx(CXEFxObject innerFx, CXEFxType type);
    void removeInnerFx(CXEFxType type);
    void removeAllInnerFx();
    boolean existFx(final CXEFxType type);
    ArrayList<CXEFxObject> innerFxs();

    /**
     * fx2Json and json2Fx each have an overload that takes an extra boolean, and the way it is
     * read is left to the implementation.
     */
    CXEJsonNode fx2Json();
    CXEJsonNode fx2Json(boolean value);
    void json2Fx(CXEJsonNode node);
    void json2Fx(boolean value, CXEJsonNode node);

    CXEJsonNode serialization();

    /**
     * getClip returns a plain Object, so callers must cast it to the type they expect.
     */
    Object getClip();

    /**
     * This uses the same description class as CG geoinformation objects, and its clone gives an
     * independent copy to store.
     */
    CXETimelineGeoinformationDescription getGeoinformation();
    void setGeoinformation(CXETimelineGeoinformationDescription value);

    CXEClipType getClipType();

}
