/*
 * Models one clip on a timeline track. It holds the clip's source timing (physical length, trim
 * window, stored duration), its placement and playback speed, the transition lengths it shares
 * with the next clip, its inner effects and one transition effect, volume, and image-crop
 * settings. Edits that change how long the clip occupies the track go back to the owning track,
 * which recomputes clip positions. Inner-effect edits are announced to listeners that are held
 * through weak references. The clip state and its effects round-trip through a JSON node, and
 * getUrl finds the media file again under the project directory when the stored path no longer
 * exists.
 */
package com.ixnevex.cxedata.source;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ixnevex.cxedata.interfaces.Common.Adaption;
import com.ixnevex.cxedata.interfaces.Common.CLIP_CLASS;
import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCGClip;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateNotify;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateType;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineFileClip;
import com.ixnevex.cxedata.interfaces.File.CXEFileInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Timeline.CXEClipType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFile;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxeutility.source.CXEPath;
import com.ixnevex.cxeutility.source.CXETuples;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;
import com.ixnevex.cxeutility.source.Json.CXEJsonNodeType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * One object serves as a file clip and as a CG clip for the engine, and as an editable clip for
 * timeline code, so the same fields answer all three interfaces.
 */
class CXETimelineClipImpl implements CXEEngineFileClip, CXEEngineCGClip, CXETimelineClip {

    /**
     * Source time is divided by this factor to get time on the track. For example, 10 units of
     * trimmed source at speed 2 take 5 units of track.
     */
    private double speed = 1.0;

    //轨道属性
    private double position_ = 0;

    //裁剪属性
    private double duration_ = 0;
    /**
     * Full length of the source media. setTrimOut clamps to it, and the trim-out and
     * transition-out validity checks compare trimOut_ against it.
     */
    private double physicalDuration_ = 0;
    /**
     * Trim points are source times. For non-CG clips, getDuration is trimOut_ minus trimIn_, so
     * this pair also sets the clip length.
     */
    private double trimIn_ = 0;
    private double trimOut_ = 0;
    /**
     * Overlap lengths shared with the neighbouring clips. They count toward getMinDuration and are
     * clamped to the clip's duration when set through the setters.
     */
    private double transitionInDuration_ = 0;
    private double transitionOutDuration_ = 0;

    /**
     * A fresh random id for each new clip. setUUid or a non-empty "id" in deserialization replaces
     * it.
     */
    private UUID clipID_ = UUID.randomUUID();

    /**
     * Decides how getDuration is computed. CG classes use the stored duration_, and every other
     * class uses the trim window.
     */
    private CLIP_CLASS type_ = CLIP_CLASS.VA;

    //特效
    //内置滤镜
    private ArrayList<CXEFxObject> innerFxArray_ = null;

    //转场
    private CXEFxObject transitionFx_ = null;

    //中间滤镜
    private double fxInPosition_ = 0;
    /**
     * The effect in and out positions are only stored and returned here. serialization does not
     * write them, so they do not survive a JSON round trip.
     */
    private double fxOutPosition_ = 0;

    //音量
    private double volume_ = 1.0;
    //是否关闭图片动画
    private boolean imageCropIsAction = true;
    //true == 全屏 , false = 等比例填充
    private boolean imageCropIsFullScreet = false;
    /**
     * Kept apart from type_ and saved under its own key, "cxecliptype".
     */
    private CXEClipType clipType = CXEClipType.Unknown;

    //所属的轨道对象
    private CXETimelineTrackImpl belongTrack_ = null;
    // 通知对象
    private ArrayList<WeakEngineClipUpdateNotify> notifyArray = new ArrayList<>();

    // 绑定轨道对象
    CXETimelineClipImpl(CXETimelineTrackImpl track) {
        belongTrack_ = track;
    }

    //地理信息位置
    private CXETimelineGeoinformationDescription geoinformationDescription = null;
    private int transitionIndex_ = 0;

    private CXEFileInterface object_ = null;
    /**
     * Payload object whose runtime type each caller assumes. Serialization casts it to
     * CXEClipFunction, the CG getters cast it to CXETimelineCG, and getUrl checks for
     * CXETimelineFile. A payload of another type makes those casts throw ClassCastException.
     */
    private Object clip_ = null;
    /**
     * Stays null until frames are set or loaded. Serialization writes at most the first two
     * frames.
     */
    private ArrayList<CXImageCropKeyFrame> rectKeyFrames_ = null;

    //适配模式，暂时包括 全屏，等比
    private Adaption adaptionMode_ = Adaption.SystemPreset;

    @Override
    public void setIsMute(boolean isMute) {

    }

    /**
     * The answer comes only from the two crop flags. Animation off with fullscreen on gives
     * Vertical (isAction=false, fullscreen=true). The other three combinations give SystemPreset.
     */
    @Override
    public Adaption getAdaptionMode() {
        if (!imageCropIsAction && imageCropIsFullScreet) {
            return Adaption.Vertical;
        } else {
            return Adaption.SystemPreset;
        }

    }

    @Override
    public void setPosition(double time) {
        position_ = time;
    }

    @Override
    public CXEClipType getClipType() {
        return clipType;
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    /**
     * Speed changes the clip's span on the track (see getTrackOut), so the track must lay its
     * clips out again after every change.
     */
    @Override
    public void setSpeed(double speed) {
        this.speed = speed;
        belongTrack_.calculateClipsPosition();
    }

    @Override
    public double getPosition() {
        return position_;
    }

    @Override
    public double getDuration() {
        // The result is in source time, before speed is applied. For example, trimIn 2 and trimOut
        // 7 give 5, whatever the speed.
        if (type_.isCG()) {
            return duration_;
        }
        return trimOut_ - trimIn_;
    }


    public void setClipType(CXEClipType type) {
        clipType = type;
    }

    @Override
    public void setDuration(double time) {
        duration_ = time;
    }

    /**
     * Room needed for both transitions plus 1.0 of untouched material. For example, transition in
     * 0.5 and out 0.5 give 2.0.
     */
    @Override
    public double getMinDuration() {
        return getTransitionInDuration() + 1.0 + getTransitionOutDuration();
    }

    /**
     * Counts only one side plus the 1.0 core: the out transition when transitionOut is true,
     * otherwise the in transition. The transition checks below use this to reserve the side not
     * being edited.
     */
    @Override
    public double getMinDuration(boolean transitionOut) {
        return (transitionOut ? getTransitionOutDuration() : getTransitionInDuration()) + 1.0;
    }

    @Override
    public double getPhysicalDuration() {
        return physicalDuration_;
    }

    @Override
    public void setPhysicalDuration(double time) {
        physicalDuration_ = time;
    }

    @Override
    public double getTrackIn() {
        return position_;
    }

    /**
     * Converts source duration to track time. For example, position 10, duration 6 and speed 2
     * give 10 + 3 = 13.
     */
    @Override
    public double getTrackOut() {
        return position_ + getDuration() / speed;
    }

    @Override
    public void setTrimIn(double time) {
        // Negative values become 0, so the trim never starts before the source does.
        trimIn_ = Math.max(0.0, time);
    }

    @Override
    public double getTrimIn() {
        return trimIn_;
    }

    @Override
    public void setTrimOut(double time) {
        // Clamps to the current physical duration. setPhysicalDuration must therefore come first:
        // while it is still 0, any trim-out collapses to 0.
        trimOut_ = Math.min(physicalDuration_, time);
    }

    @Override
    public double getTrimOut() {
        return trimOut_;
    }

    @Override
    public boolean getTrimInValid() {
        // True when the head of the source has been cut away.
        return trimIn_ > 0;
    }

    @Override
    public boolean getTrimOutInValid() {
        // True when the tail of the source has been cut away.
        return trimOut_ < physicalDuration_;
    }

    @Override
    public double getTransitionInDuration() {
        return transitionInDuration_;
    }

    @Override
    public void setTransitionInDuration(double duration) {
        transitionInDuration_ = duration;
        // Clamped to the current getDuration(), so the trims (or duration_ for CG) must be set
        // before this. For example, a clip of duration 3 asked for 5 keeps 3.
        transitionInDuration_ = Math.min(duration, getDuration());
    }

    @Override
    public double getTransitionOutDuration() {
        return transitionOutDuration_;
    }

    @Override
    public void setTransitionOutDuration(double duration) {
        transitionOutDuration_ = duration;
        // Same clamp as the in side. A transition can never be longer than the clip itself.
        transitionOutDuration_ = Math.min(duration, getDuration());
    }

    @Override
    public boolean getTransitionInValid() {
        return trimIn_ > 0;
    }

    @Override
    public boolean getTransitionOutValid() {
        // True when source material remains after trimOut_, for example physical 10 and trimOut 8.
        return physicalDuration_ - trimOut_ > 0;
    }

    public void setType(CLIP_CLASS type) {
        type_ = type;
    }

    @Override
    public CLIP_CLASS getType() {
        return type_;
    }

    @Override
    public boolean getIsMute() {
        // Mute is read only from volume_, exactly 0, so setting the volume to 0 is what makes the
        // clip report as muted.
        return volume_ == 0;
    }

    @Override
    public double getVolume() {
        return volume_;
    }

    @Override
    public void setVolume(double volume) {
        volume_ = volume;
    }

    @Override
    public CXETimelineGeoinformationDescription getGeoinformation() {
        return geoinformationDescription;
    }

    @Override
    public void setGeoinformation(CXETimelineGeoinformationDescription geoinformation) {
        geoinformationDescription = geoinformation;
    }

    @Override
    public UUID getIdentify() {
        return clipID_;
    }

    public void setUUid(UUID uuid) {
        clipID_ = uuid;
    }

    @Override
    public CXETimelineTrack getBelongTrack() {
        return belongTrack_;
    }

    @Override
    public Object getClip() {
        return clip_;
    }

    public void setClip(Object clip) {
        clip_ = clip;
    }

    @Override
    public void addInnerFx(CXEFxObject fx) {
        if (innerFxArray_ == null) {
            innerFxArray_ = new ArrayList<>();
        }

        innerFxArray_.add(fx);

        sendUpdateNotify(CXEEngineClipUpdateType.Fx);
    }

    @Override
    public ArrayList<CXEFxObject> innerFxs() {
        // When no list exists, returns a new empty list that is not stored, so adding to it does
        // not change the clip. Otherwise returns the live list.
        return innerFxArray_ != null ? innerFxArray_ : new ArrayList<CXEFxObject>();
    }

    /**
     * An index outside 0..size-1 is ignored, but listeners are still notified. The list goes back
     * to null once it is empty, matching the state of a clip that never had inner effects.
     */
    void removeInnerFx(int index) {
        if (innerFxArray_ == null) {
            return;
        }

        if (index >= 0 && index < innerFxArray_.size()) {
            innerFxArray_.remove(index);
        }

        if (innerFxArray_.isEmpty()) {
            innerFxArray_ = null;
        }

        sendUpdateNotify(CXEEngineClipUpdateType.Fx);
    }

    public void setInnerFx(ArrayList<CXEFxObject> sourceFxs) {
        innerFxArray_ = sourceFxs;
    }

    @Override
    public void removeAllInnerFx() {
        if (innerFxArray_ != null) {
            innerFxArray_.clear();
        }

        innerFxArray_ = null;

        sendUpdateNotify(CXEEngineClipUpdateType.Fx);
    }

    @Override
    public CXEFxObject innerFx(CXEFxType fx) {
        if (innerFxArray_ == null) {
            return null;
        }

        for (CXEFxObject object : innerFxArray_)
            if (CXETimelineDataImpl.fxCreator_.fxType(object) == fx) {
                return object;
            }
        return null;
    }

    /**
     * Returns (found, effect) for the first inner effect of the given type. It walks innerFxArray_
     * directly, so both callers make sure the list is non-null before calling.
     */
    CXETuples.CXETwoTuple<Boolean, CXEFxObject> exist(CXEFxType fx) {
        boolean exist = false;
        CXEFxObject object = null;
        for (CXEFxObject item : innerFxArray_) {
            if (CXETimelineDataImpl.fxCreator_.fxType(item) == fx) {
                exist = true;
                object = item;
                break;
            }
        }

        return new CXETuples.CXETwoTuple<>(exist, object);
    }

    @Override
    public void updateInnerFx(CXEFxObject fx, CXEFxType type) {
        if (innerFxArray_ == null) {
            innerFxArray_ = new ArrayList<>();
        }

        CXETuples.CXETwoTuple<Boolean, CXEFxObject> exist = exist(type);
        if (!exist.a) {
            innerFxArray_.add(fx);
        } else {
            int index = innerFxArray_.indexOf(exist.b);
            innerFxArray_.set(index, fx);
        }

        sendUpdateNotify(CXEEngineClipUpdateType.Fx);
    }

    @Override
    public void removeInnerFx(CXEFxType type) {
        if (innerFxArray_ == null) {
            return;
        }

        CXETuples.CXETwoTuple<Boolean, CXEFxObject> exist = exist(type);
        if (!exist.a) {
            return;
        }

        int index = innerFxArray_.indexOf(exist.b);
        if (index >= 0 && index < innerFxArray_.size()) {
            innerFxArray_.remove(index);
        }
        sendUpdateNotify(CXEEngineClipUpdateType.Fx);
    }

    @Override
    public void addTransitionFx(CXEFxObject fx) {
        // Uses a default transition length of 0.5.
        this.addTransitionFx(fx, 0.5);
    }

    @Override
    public void addTransitionFx(CXEFxObject fx, double duration) {
        transitionFx_ = fx;
        CXETimelineClip nextClip = getBelongTrack().nextClip(getIdentify());
        if (nextClip != null) {
            transitionOutDuration_ = Math.min(Math.min(duration, getDuration()), Math.min(duration, nextClip.getDuration()));
            nextClip.setTransitionInDuration(transitionOutDuration_);
        }
        belongTrack_.calculateClipsPosition();
    }

    @Override
    public void changeTransitionFxTime(double duration) {
        CXETimelineClip nextClip = getBelongTrack().nextClip(getIdentify());
        if (nextClip != null) {
            transitionOutDuration_ = Math.min(Math.min(duration, getDuration()), Math.min(duration, nextClip.getDuration()));
            nextClip.setTransitionInDuration(transitionOutDuration_);
        }
        belongTrack_.calculateClipsPosition();
    }

    @Override
    public void removeTransitionFx(boolean removeNextClip) {
        transitionFx_ = null;
        transitionOutDuration_ = 0;
        if (!removeNextClip) {
            CXETimelineClip nextClip = getBelongTrack().nextClip(getIdentify());
            if (nextClip != null) {
                nextClip.setTransitionInDuration(0);
            }
        }
        belongTrack_.calculateClipsPosition();
    }

    @Override
    public boolean addTransitionFxValid(double duration, boolean checkNextClip) {
        boolean valid = (getDuration() - getMinDuration(false) - duration) >= 0;
        if (!checkNextClip) {
            return valid;
        }
        // 检查下一个
        CXETimelineClip nextClip = getBelongTrack().nextClip(getIdentify());
        if (nextClip != null && valid) {
            // 数据检查
            return (nextClip.getDuration() - nextClip.getMinDuration(true) - duration) >= 0;
        } else {
            return false;
        }
    }

    @Override
    public double maxTransitionFxDuration(boolean checkNextClip) {
        double maxDu = 0;
        maxDu = getDuration() - getMinDuration(false);
        if (!checkNextClip) {
            return maxDu;
        }
        // 检查下一个
        CXETimelineClip nextClip = belongTrack_.nextClip(getIdentify());
        if (nextClip != null) {
            maxDu = Math.min(nextClip.getDuration() - nextClip.getMinDuration(true), maxDu);
        } else {
            maxDu = 0;
        }
        return maxDu;
    }

    @Override
    public boolean existFx(CXEFxType type) {
        // For any type other than Transition, the answer is whether any inner effect exists, not
        // one of that type. For example, asking for Mask returns true when only a Filter is
        // present.
        if (type == CXEFxType.Transition) {
            return transitionFx_ != null;
        } else {
            return !(innerFxArray_ == null || innerFxArray_.isEmpty());
        }
    }

    @Override
    public CXEJsonNode fx2Json() {
        // Returns null when the clip has neither inner effects nor a transition, so callers can
        // skip writing an empty node.
        if (!existFx(CXEFxType.Transition) &&
                !existFx(CXEFxType.Filter) &&
                !existFx(CXEFxType.Mask)) {
            return null;
        }
        CXEJsonNode node = new CXEJsonNode();
        jsonAppendFx(node);

        return node;
    }

    @Override
    public void json2Fx(CXEJsonNode node) {
        // Restores inner effects first and then the transition, from the same node.
        json2Fx(true, node);
        json2Fx(false, node);
    }

    @Override
    public CXEJsonNode fx2Json(boolean inner) {
        if (inner) {
            if (!existFx(CXEFxType.Filter) &&
                    !existFx(CXEFxType.Mask))
                return null;
            CXEJsonNode node = new CXEJsonNode();
            jsonAppendInnerFx(node);
            return node;
        } else {
            if (!existFx(CXEFxType.Transition))
                return null;
            CXEJsonNode node = new CXEJsonNode();
            jsonAppendTransitionFx(node);
            return node;
        }
    }

    @Override
    public void json2Fx(boolean inner, CXEJsonNode node) {
        // Loading replaces the existing effects. Entries under "fxs" that fail to deserialize are
        // skipped, and each accepted entry goes through addInnerFx, which fires its own
        // notification.
        if (inner) {
            removeAllInnerFx();
            // 添加内置的fx
            ArrayList<CXEJsonNode> array = node.children("fxs");
            if (array != null) {
                CXEFxData fxData = new CXEFxData();
                for (CXEJsonNode fxNode : array) {
                    CXEFxObject object = fxData.deserialization(fxNode);
                    if (object != null) {
                        addInnerFx(object);
                    }
                }
            }
        } else {
            // Each "transitionfx" entry goes through addTransitionFx with its 0.5 default, so the
            // last entry wins. When a next clip exists, transitionOutDuration_ is recalculated
            // from the current durations rather than taken from the node.
            removeTransitionFx(true);
            ArrayList<CXEJsonNode> array = node.children("transitionfx");
            if (array != null) {
                CXEFxData fxData = new CXEFxData();
                for (CXEJsonNode fxNode : array) {
                    CXEFxObject object = fxData.deserialization(fxNode);
                    if (object != null) {
                        addTransitionFx(object);
                    }
                }
            }
        }
        sendUpdateNotify(CXEEngineClipUpdateType.Fx);
    }

    /**
     * Writes the "fxs" key only when at least one effect is present.
     */
    private void jsonAppendInnerFx(CXEJsonNode node) {
        if (innerFxArray_ != null) {
            CXEFxData fdata = new CXEFxData();
            ArrayList<CXEJsonNode> array = new ArrayList<>();

            for (CXEFxObject fx : innerFxArray_) {
                CXEJsonNode fxNode = fdata.serialization(fx);
                array.add(fxNode);
            }

            if (!array.isEmpty()) {
                node.append("fxs", array);
            }
        }
    }

    /**
     * The single transition is written as a one-element array, matching how json2Fx reads
     * "transitionfx".
     */
    private void jsonAppendTransitionFx(CXEJsonNode node) {
        if (transitionFx_ != null) {
            CXEFxData fxData = new CXEFxData();
            ArrayList<CXEJsonNode> array = new ArrayList<>();

            CXEJsonNode fxNode = fxData.serialization(transitionFx_);
            array.add(fxNode);
            node.append("transitionfx", array);
        }
    }

    private void jsonAppendFx(CXEJsonNode node) {
        jsonAppendInnerFx(node);
        jsonAppendTransitionFx(node);
    }

    /**
     * Copies through a serialize and deserialize pass. When the source has no inner effects,
     * fx2Json returns null and the target's own effects stay unchanged.
     */
    void copyInnerFxs(CXETimelineClipImpl sourceClip) {
        CXEJsonNode node = sourceClip.fx2Json(true);
        if (node != null) {
            json2Fx(true, node);
        }
    }

    void copyTransitionFx(CXETimelineClipImpl sourceClip) {
        CXEJsonNode node = sourceClip.fx2Json(false);
        if (node != null) {
            json2Fx(false, node);
        }
    }

    @Override
    public CXEJsonNode serialization() {
        CXEJsonNode node = new CXEJsonNode();
        node.append("id", clipID_.toString());
        node.append("physicalduration", physicalDuration_);
        node.append("speed", speed);
        node.append("duration", duration_);
        node.append("position", position_);
        node.append("trimin", trimIn_);
        node.append("trimout", trimOut_);
        node.append("transitionin", transitionInDuration_);
        node.append("transitionout", transitionOutDuration_);
        node.append("cliptype", type_.getValue());
        node.append("cxecliptype", clipType.getValue());
        node.append("volume", volume_);

        node.append("image_crop_isAction", imageCropIsAction);
        node.append("image_crop_isfull_screen", imageCropIsFullScreet);

        CXEClipFunction clip = (CXEClipFunction) clip_;
        if (clip != null) {
            clip.serialization(node);
        }
        // Converted before the null check, but the result is appended only when a description
        // exists.
        CXEJsonNodeType geo = CXEGeoinformationSerialization.serialization(geoinformationDescription);
        if (geoinformationDescription != null) {
            node.append("geoinformation", geo);
        }
        if (rectKeyFrames_ != null && rectKeyFrames_.size() != 0) {
            node.append("rectKeyFrames_", (Object) serializationRectKeyFrames());
        }

        jsonAppendFx(node);

        return node;
    }

    private ArrayList<CXEJsonNodeType> serializationRectKeyFrames() {
        // Writes the first frame and, if there is one, the second. Any frames beyond the second
        // are not saved. Rect edges are widened from float to double.
        ArrayList<CXEJsonNodeType> nodes = new ArrayList<>();
        //第一个cxeJsonNodeType
        CXEJsonNodeType nodeType = new CXEJsonNodeType();
        nodeType.put("progress", rectKeyFrames_.get(0).getProgress());

        //rectf 的实例
        CXEJsonNodeType rect = new CXEJsonNodeType();
        rect.put("left", (double) rectKeyFrames_.get(0).getRect().left);
        rect.put("top", (double) rectKeyFrames_.get(0).getRect().top);
        rect.put("right", (double) rectKeyFrames_.get(0).getRect().right);
        rect.put("bottom", (double) rectKeyFrames_.get(0).getRect().bottom);
        nodeType.put("rect", rect);


        nodes.add(nodeType);
        if (rectKeyFrames_.size() > 1){
            //第二个cxeJsonNodeType
            CXEJsonNodeType nodeType1 = new CXEJsonNodeType();
            nodeType1.put("progress", rectKeyFrames_.get(1).getProgress());

            //rectf 的实例
            CXEJsonNodeType rect1 = new CXEJsonNodeType();
            rect1.put("left", (double) rectKeyFrames_.get(1).getRect().left);
            rect1.put("top", (double) rectKeyFrames_.get(1).getRect().top);
            rect1.put("right", (double) rectKeyFrames_.get(1).getRect().right);
            rect1.put("bottom", (double) rectKeyFrames_.get(1).getRect().bottom);
            nodeType1.put("rect", rect1);
            nodes.add(nodeType1);
        }
        return nodes;
    }

    void deserialization(CXEJsonNode node) throws MalformedURLException {
        // All values are read into locals first. The timing fields are assigned only at the end,
        // after json2Fx has run.
        String clipID = node.value("id", "");
        double physicalDuration = node.value("physicalduration", 0.0);
        double duration = node.value("duration", 0.0);
        double position = node.value("position", 0.0);
        double trimin = node.value("trimin", 0.0);
        double trimout = node.value("trimout", 0.0);
        double transitionin = node.value("transitionin", 0.0);
        double transitionout = node.value("transitionout", 0.0);
        imageCropIsFullScreet = node.value("image_crop_isfull_screen", false);
        // A missing key gives false, whereas a new clip starts with imageCropIsAction true.
        imageCropIsAction = node.value("image_crop_isAction", false);

        speed = node.value("speed", 1.0);
        int clipt = CLIP_CLASS.VA.getValue();
        Object typeobj = node.value("cliptype");
        if (typeobj != null) {
            // The stored value is cast straight to int, so it must be held as an Integer.
            clipt = (int) typeobj;
        }
        int cxeClipType = node.value("cxecliptype", 0);
        double npropertyVolume = node.value("volume", 1.0);

        //地理信息
        CXEJsonNode geoNode = node.child("geoinformation");
        if (geoNode != null) {
            geoinformationDescription = CXEGeoinformationSerialization.deserialization(geoNode);
        }
        ArrayList<CXEJsonNode> arrayList = node.children("rectKeyFrames_");
        if (arrayList != null && arrayList.size() > 0) {
            rectKeyFrames_ = deserializationRectFrame(arrayList);
        }


        // clip_ must already hold the right payload for its fields to be restored. A null payload
        // is skipped.
        CXEClipFunction clip = (CXEClipFunction) clip_;
        if (clip != null) {
            clip.deserialization(node);
        }

        // An empty id keeps the current random id. A malformed id makes UUID.fromString throw
        // IllegalArgumentException.
        if (!clipID.isEmpty()) {
            clipID_ = UUID.fromString(clipID);
        }

        json2Fx(node);

        // These assignments run after json2Fx, so the saved transition lengths overwrite the
        // values addTransitionFx derived while reloading.
        physicalDuration_ = physicalDuration;
        duration_ = duration;
        position_ = position;
        trimIn_ = trimin;
        trimOut_ = trimout;
        transitionInDuration_ = transitionin;
        transitionOutDuration_ = transitionout;
        type_ = new CLIP_CLASS(clipt);
        volume_ = npropertyVolume;
        clipType = CXEClipType.getEnum(cxeClipType);

    }

    /**
     * Builds one or two crop frames from the first two nodes. The list must be non-empty, and each
     * node used needs a "rect" child.
     */
    public ArrayList<CXImageCropKeyFrame> deserializationRectFrame(ArrayList<CXEJsonNode> arrayList){
        ArrayList<CXImageCropKeyFrame> cnImageCropKeyFrames = new ArrayList<>();
        CXImageCropKeyFrame cnImageCropKeyFrame = new CXImageCropKeyFrame();
        cnImageCropKeyFrame.setProgress(arrayList.get(0).value("progress", 0.0));

        RectF rectF = new RectF();
        CXEJsonNode cxrectf = arrayList.get(0).child("rect");
        rectF.left = getFloat(cxrectf.value("left", 0.0));
        rectF.top = getFloat(cxrectf.value("top", 0.0));
        rectF.right = getFloat(cxrectf.value("right", 0.0));
        rectF.bottom = getFloat(cxrectf.value("bottom", 0.0));
        cnImageCropKeyFrame.setRect(rectF);
        cnImageCropKeyFrames.add(cnImageCropKeyFrame);

        if (arrayList.size() > 1){
            CXImageCropKeyFrame cnImageCropKeyFrame1 = new CXImageCropKeyFrame();
            cnImageCropKeyFrame1.setProgress(arrayList.get(1).value("progress", 0.0));

            RectF rectF1 = new RectF();
            CXEJsonNode cxrectf1 = arrayList.get(1).child("rect");
            rectF1.left = getFloat(cxrectf1.value("left", 0.0));
            rectF1.top = getFloat(cxrectf1.value("top", 0.0));
            rectF1.right = getFloat(cxrectf1.value("right", 0.0));
            rectF1.bottom = getFloat(cxrectf1.value("bottom", 0.0));
            cnImageCropKeyFrame1.setRect(rectF1);
            cnImageCropKeyFrames.add(cnImageCropKeyFrame1);
        }


        return cnImageCropKeyFrames;
    }

    private float getFloat(Double a) {
        // Truncates toward zero to three decimals through an int. For example, 0.12345 becomes 123
        // and then 0.123, and -0.0019 becomes -1 and then -0.001.
        return (float) ((int) (a * 1000)) / 1000;
    }

    @Override
    public URL getUrl() throws MalformedURLException {
        if (clip_ instanceof CXETimelineFile) {
            URL url = ((CXETimelineFile) clip_).getUrl();
            // The path is read only to test whether the file exists locally. A missing file
            // is looked up under the project directory, the timeline id and the bare file name.
            String path = url.getPath();
            File f = new File(path);
            // An existing local file is returned unchanged. So is the URL of a clip with no track
            // or timeline, since the fallback path cannot be built without them.
            if (f.exists()) {
                return url;
            } else {
                if ( getBelongTrack()==null || getBelongTrack().getBelongTimeline()==null){
                    return url;
                }
                // Rebuilds the path as the project directory, then the timeline id, then the last
                // path segment, for example project/<timelineId>/a.mp4.
                String urlPath = CXEPath.getInstance().projectFile() + "/" + getBelongTrack().getBelongTimeline().getIdentify() + "/" + getFileName(path);
                return CXEPath.getInstance().path2Url(urlPath);
            }
        }
        return new URL("");
    }

    @Override
    public CXEFileInterface getObject() {
        return object_;
    }

    @Override
    public void setObject(CXEFileInterface fileInterface) {
        object_ = fileInterface;
    }

    @Override
    public void setImageCropKeyFrames(ArrayList<CXImageCropKeyFrame> keyFrames_) {
        rectKeyFrames_ = keyFrames_;
    }

    @Override
    public void setImageCropIsFullScreen(boolean isFullScreen) {
        imageCropIsFullScreet = isFullScreen;
    }

    @Override
    public boolean getImageCropIsFullScreen() {
        return imageCropIsFullScreet;
    }

    @Override
    public void setImageCropIsAction(boolean isAction) {
        imageCropIsAction = isAction;

    }

    @Override
    public boolean getImageCropIsAction() {
        return imageCropIsAction;
    }

    @Override
    public ArrayList<CXImageCropKeyFrame> getImageCropKeyFrames() {
        return rectKeyFrames_;
    }

    @Override
    public CLIP_CLASS getMediaType() {
        return type_;
    }

    @Override
    public UUID getClipID() {
        return clipID_;
    }

    @Override
    public double getTrackInPosition() {
        return position_;
    }

    @Override
    public double getTrackOutPosition() {
        return getTrackOut();
    }

    @Override
    public double getTrimInPosition() {
        return trimIn_;
    }

    @Override
    public double getTrimOutPosition() {
        return trimOut_;
    }

    @Override
    public double getClipDuration() {
        return physicalDuration_;
    }

    @Override
    public ArrayList<CXEFxObject> getInnerFxArray() {
        return innerFxArray_;
    }

    @Override
    public CXEFxObject getTransitionFx() {
        return transitionFx_;
    }

    @Override
    public double getFxInPosition() {
        return fxInPosition_;
    }

    @Override
    public void setFxInPosition(double value) {
        fxInPosition_ = value;
    }

    @Override
    public void setFxOutPosition(double value) {
        fxOutPosition_ = value;
    }

    @Override
    public double getFxOutPosition() {
        return fxOutPosition_;
    }

    @Override
    public void addUpdateNoftiy(CXEEngineClipUpdateNotify update) {
        // Listeners are wrapped in weak references so registering does not keep them alive. The
        // same listener can be added more than once.
        notifyArray.add(new WeakEngineClipUpdateNotify(update));
    }

    /**
     * Matches on the identity of the referent, and a cleared reference never matches a live
     * listener.
     */
    CXETuples.CXETwoTuple<Boolean, WeakEngineClipUpdateNotify> exist(CXEEngineClipUpdateNotify update) {
        boolean exist = false;
        WeakEngineClipUpdateNotify existItem = null;
        for (WeakEngineClipUpdateNotify item : notifyArray) {
            // 比较弱引用所指向的通知对象
            if (item.value.get() == update) {
                exist = true;
                existItem = item;
                break;
            }
        }
        return new CXETuples.CXETwoTuple<>(exist, existItem);

    }

    @Override
    public void removeUpdateNotify(CXEEngineClipUpdateNotify update) {
        // Removes only the first wrapper found for this listener.
        CXETuples.CXETwoTuple<Boolean, WeakEngineClipUpdateNotify> exist = exist(update);
        if (!exist.a) {
            return;
        }

        int index = notifyArray.indexOf(exist.b);
        if (index >= 0 && index < notifyArray.size()) {
            notifyArray.remove(index);
        }
    }

    public void sendUpdateNotify(CXEEngineClipUpdateType type) {
        // Wrappers whose listener has been collected are skipped.
        for (WeakEngineClipUpdateNotify notify : notifyArray) {
            if (notify.value.get() != null) {
                notify.value.get().clipUpdate(type);
            }
        }
    }

    @Override
    public ArrayList<PointF> getCgPositions() {
        // Returns null when there is no payload. A non-CG payload throws on the cast.
        CXETimelineCG clipCG = (CXETimelineCG) clip_;
        return clipCG != null ? clipCG.getPositions() : null;
    }

    @Override
    public double getCgDuration() {
        // For CG clips this is the stored duration_ (see getDuration), in source time.
        return getDuration();
    }

    @Override
    public double getCgBeginTime() {
        return getPosition();
    }

    @Override
    public ArrayList<CXETimelineCGObject> getCgObjects() {
        CXETimelineCG cgNode = (CXETimelineCG) clip_;
        return cgNode != null ? cgNode.getObjects() : null;
    }

    /**
     * Returns the text after the last "/" only when that slash is not at index 0. For example,
     * "dir/a.mp4" gives "a.mp4", while "/a.mp4" stays "/a.mp4". Null is returned unchanged.
     */
    private String getFileName(String path) {
        if (path == null) {
            return path;
        }
        int i = path.lastIndexOf("/");
        if (i > 0) {
            path = path.substring(i + 1);
        }
        return path;
    }
}
