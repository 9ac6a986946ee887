/*
 * Wraps one CXETimeline, created and configured in the constructor, and gives the editor
 * operations over it. Edit clips are laid end to end on the video track, either as a fresh build
 * or as an insert. After an insert, transitions are applied from the timeline's template
 * parameter. The class also saves and loads the timeline as JSON, adds, finds and removes the
 * audio, background-music, watermark, matte and CG tracks, and round-trips audio tracks through
 * JSON. It rebuilds one read-only geoinformation track per located video clip. Static helpers
 * snapshot and restore a clip's transition for undo, and relink transitions after two clips swap
 * places.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.graphics.PointF;
import android.util.SizeF;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Timeline.CXEClipType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGGeninformation;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineDataCreator;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFile;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFileType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeeditor.iface.CXEEditClip;
import com.ixnevex.cxeeditor.iface.CXEEditClipType;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeutility.source.CXEPath;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds a single timeline for its whole life; methods that check timelineData for null simply
 * return (or return an empty list) once uninitialization has run.
 */
public class CXETimelineDataOperate {

    private CXETimeline timelineData;

    public CXETimelineDataOperate(UUID timelineIdentify)
    {
        // The fx creator and resource loader are attached before the identify is set; the identify
        // later names the JSON file that save writes.
        timelineData = CXETimelineDataCreator.createInstance();
        timelineData.setFxCreator(CXEEditGlobal.getInstance().getFxCreator());
        timelineData.setResourceLoader(new CXEResourceLoader());
        timelineData.setIdentify(timelineIdentify);
    }

    /**
     * Drops the timeline reference; afterwards save returns true without writing anything and load
     * does nothing.
     */
    public void uninitialization() {
        timelineData = null;
    }

    //---------------------获取时间线数据---------------------------------------------------------------
    public CXETimeline data() {
        return timelineData;
    }

    //--------------------用cliplist创建时间线----------------------------------------------------------------------
    public void buildTimelineData(List<CXEEditClip> sourceTimelineClipList) {
        try {
            if (timelineData == null)
                return;

            CXETimelineTrack videoTrack= timelineData.addTrack(CXETimelineTrackType.Video);
            if (videoTrack == null)
                return;

            int addNewInsertClipSize = sourceTimelineClipList.size();
            double start = 0;


            for (int i = 0; i < addNewInsertClipSize; i++) {


                URL clipUrl = CXEPath.getInstance().path2Url(sourceTimelineClipList.get(i).path);
                // A trimOut of 0 means untrimmed, so the clip's full duration is passed as the
                // trim-out; trimIn is passed unchanged.
                CXETimelineClip videoInsertClip = videoTrack.addFile(sourceTimelineClipList.get(i).name,clipUrl,
                        start,
                        sourceTimelineClipList.get(i).duration,
                        sourceTimelineClipList.get(i).localIdentify,
                        sourceTimelineClipList.get(i).trimIn,
                        sourceTimelineClipList.get(i).trimOut != 0 ? sourceTimelineClipList.get(i).trimOut: sourceTimelineClipList.get(i).duration);
                // Receives null when the clip has longitude 0, so such clips get no geoinformation
                // and later no geoinformation track.
                videoInsertClip.setGeoinformation(getGeoinformationDescription(sourceTimelineClipList.get(i)));

                if (sourceTimelineClipList.get(i).type == CXEEditClipType.Image) {
                    // The cast assumes addFile wraps a CXETimelineFile; image clips are flagged so
                    // the file is treated as a still image.
                    CXETimelineFile videoInsertFile = (CXETimelineFile) videoInsertClip.getClip();
                    videoInsertFile.setType(CXETimelineFileType.Image);
                }

                // Advances by the untrimmed duration, not by trimOut minus trimIn, so the next
                // clip starts where this one's full duration ends.
                start += sourceTimelineClipList.get(i).duration;
            }



            // Runs once, after every clip is on the track, with start index 0 and end index -1.
            videoTrack.addTransition(0, -1, "Transition.Blend");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only longitude is tested: a clip at longitude exactly 0 is treated as having no location
     * even if latitude is set. Position and size are not filled in here.
     */
    private CXETimelineGeoinformationDescription getGeoinformationDescription(CXEEditClip clip) {
        if (clip == null || clip.longitude == 0)
            return null;

        CXETimelineGeoinformationDescription geoinformation = new CXETimelineGeoinformationDescription();
        geoinformation.longitude = clip.longitude;
        geoinformation.latitude = clip.latitude;
        return geoinformation;
    }

    /**
     * The source clip is fetched by index before the copy is made. If it has an outgoing
     * transition, the copy gets the same effect and an incoming duration equal to that outgoing
     * duration. Nothing happens when the timeline or its video track is missing.
     */
    public void copyClip(int clipIndex) {
        if (timelineData == null)
            return;

        CXETimelineTrack timelineTrack = timelineData.getTrack(CXETimelineTrackType.Video);
        if (timelineTrack == null)
            return;


        CXETimelineClip sourceClip = timelineTrack.getClip(clipIndex);
        CXETimelineClip newclip = timelineTrack.copyClip(clipIndex);

        if(sourceClip.getTransitionOutDuration() != 0) {
            newclip.setTransitionInDuration(sourceClip.getTransitionOutDuration());
            newclip.addTransitionFx(sourceClip.getTransitionFx(), sourceClip.getTransitionOutDuration());
        }
    }

    /**
     * Inserts clips back to back from the given start on the existing video track, then applies
     * transitions over the index range from inertClipIndex - 1 to inertClipIndex - 1 + count. For
     * example, inserting 2 clips at index 3 uses the range 2 to 4, which includes the clip before
     * the insert. Exceptions are printed and swallowed.
     */
    public void addTimelineData(int inertClipIndex, double start, List<CXEEditClip> sourceTimelineClipList) {
        try {
            if (timelineData == null)
                return;

            CXETimelineTrack videoTrack = timelineData.getTrack(CXETimelineTrackType.Video);
            if (videoTrack == null)
                return;

            int addNewInsertClipSize = sourceTimelineClipList.size();
            for (int i = 0; i < addNewInsertClipSize; i++) {

                URL clipUrl = CXEPath.getInstance().path2Url(sourceTimelineClipList.get(i).path);

                CXETimelineClip videoInsertClip = videoTrack.addFile(sourceTimelineClipList.get(i).name, clipUrl,
                        start,
                        sourceTimelineClipList.get(i).duration,
                        sourceTimelineClipList.get(i).localIdentify,

                        sourceTimelineClipList.get(i).trimIn,
                        sourceTimelineClipList.get(i).trimOut != 0 ? sourceTimelineClipList.get(i).trimOut: sourceTimelineClipList.get(i).duration);
                videoInsertClip.setGeoinformation(getGeoinformationDescription(sourceTimelineClipList.get(i)));

                if (sourceTimelineClipList.get(i).type == CXEEditClipType.Image) {
                    CXETimelineFile videoInsertFile = (CXETimelineFile) videoInsertClip.getClip();
                    videoInsertFile.setType(CXETimelineFileType.Image);
                }

                start += sourceTimelineClipList.get(i).duration;
            }

            //-----------------------添加转染------------------------------------------------
            if (timelineData.getTimelineSetTimelineTemplateParameter() == null) {
                videoTrack.addTransition(inertClipIndex - 1, inertClipIndex - 1 + addNewInsertClipSize, "Transition.Blend");
            } else if (!timelineData.getTimelineSetTimelineTemplateParameter().transitionFx.isEmpty()) {
                videoTrack.addTransition(inertClipIndex - 1, inertClipIndex - 1 + addNewInsertClipSize, timelineData.getTimelineSetTimelineTemplateParameter().transitionFx);
            } else if (!timelineData.getTimelineSetTimelineTemplateParameter().clips.isEmpty()) {
                videoTrack.updateClipstransitionFx(inertClipIndex - 1, inertClipIndex - 1 + addNewInsertClipSize, timelineData.getTimelineSetTimelineTemplateParameter().clips);
            } else {
                videoTrack.addTransition(inertClipIndex - 1, inertClipIndex - 1 + addNewInsertClipSize, "Transition.Blend");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as the other overload, except that clips are added with an explicit CXEClipType instead
     * of trim points. Title clips shift the transition range to start at inertClipIndex itself.
     * For example, 2 titles at index 3 use 3 to 5, while other types use 2 to 4.
     */
    public void addTimelineData(int inertClipIndex, double start, List<CXEEditClip> sourceTimelineClipList, CXEClipType type) {
        try {
            if (timelineData == null)
                return;

            CXETimelineTrack videoTrack = timelineData.getTrack(CXETimelineTrackType.Video);
            if (videoTrack == null)
                return;

            int addNewInsertClipSize = sourceTimelineClipList.size();
            for (int i = 0; i < addNewInsertClipSize; i++) {
                URL clipUrl = CXEPath.getInstance().path2Url(sourceTimelineClipList.get(i).path);
                CXETimelineClip videoInsertClip = videoTrack.addFile(sourceTimelineClipList.get(i).name, clipUrl,
                        start,
                        sourceTimelineClipList.get(i).duration,
                        sourceTimelineClipList.get(i).localIdentify,
                        type);
                videoInsertClip.setGeoinformation(getGeoinformationDescription(sourceTimelineClipList.get(i)));

                if (sourceTimelineClipList.get(i).type == CXEEditClipType.Image) {
                    CXETimelineFile videoInsertFile = (CXETimelineFile) videoInsertClip.getClip();
                    videoInsertFile.setType(CXETimelineFileType.Image);
                }

                start += sourceTimelineClipList.get(i).duration;
            }

            //-----------------------添加转染------------------------------------------------
            if (type == CXEClipType.Titles) {
                if (timelineData.getTimelineSetTimelineTemplateParameter() == null) {
                    videoTrack.addTransition(inertClipIndex, inertClipIndex + addNewInsertClipSize, "Transition.Blend");
                } else if (!timelineData.getTimelineSetTimelineTemplateParameter().transitionFx.isEmpty()) {
                    videoTrack.addTransition(inertClipIndex, inertClipIndex + addNewInsertClipSize, timelineData.getTimelineSetTimelineTemplateParameter().transitionFx);
                } else if (!timelineData.getTimelineSetTimelineTemplateParameter().clips.isEmpty()) {
                    videoTrack.updateClipstransitionFx(inertClipIndex, inertClipIndex + addNewInsertClipSize, timelineData.getTimelineSetTimelineTemplateParameter().clips);
                } else {
                    videoTrack.addTransition(inertClipIndex, inertClipIndex + addNewInsertClipSize, "Transition.Blend");
                }
            } else {
                if (timelineData.getTimelineSetTimelineTemplateParameter() == null) {
                    videoTrack.addTransition(inertClipIndex - 1, inertClipIndex - 1 + addNewInsertClipSize, "Transition.Blend");
                } else if (!timelineData.getTimelineSetTimelineTemplateParameter().transitionFx.isEmpty()) {
                    videoTrack.addTransition(inertClipIndex - 1, inertClipIndex - 1 + addNewInsertClipSize, timelineData.getTimelineSetTimelineTemplateParameter().transitionFx);
                } else if (!timelineData.getTimelineSetTimelineTemplateParameter().clips.isEmpty()) {
                    videoTrack.updateClipstransitionFx(inertClipIndex - 1, inertClipIndex - 1 + addNewInsertClipSize, timelineData.getTimelineSetTimelineTemplateParameter().clips);
                } else {
                    videoTrack.addTransition(inertClipIndex - 1, inertClipIndex - 1 + addNewInsertClipSize, "Transition.Blend");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //-------------------------------保存 时间线到文件---------------------------------------------------------
    public boolean save()
    {
        // Failures are printed and answered with false, so a caller can tell the user.
        try {
            // Writes to the JSON location that CXEPath derives from the timeline identify. When
            // the timeline has been released, nothing is written and true is still returned.
            if (timelineData != null)
                timelineData.save(CXEPath.getJsonURL(timelineData.getIdentify().toString()));
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    //------------------------------加载 时间线到对象---------------------------------------------------------
    public void load(URL url) {
        // Unlike save, failures are only printed and not reported, so a caller cannot tell whether
        // loading worked.
        try {
            if (timelineData != null)
                timelineData.load(url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //---------------------------video track-----------------------------------------------------
    public CXETimelineTrack videoTrack() {
        return timelineData.getTrack(CXETimelineTrackType.Video);
    }

    //-----------------------------CG track--------------------------------------------------------
    public List<CXETimelineTrack> cgTracks() {
        // Each accessor of this kind returns a new empty list after uninitialization, so callers
        // can iterate without a null check.
        return timelineData != null ? timelineData.getTracks(CXETimelineTrackType.CG) : new ArrayList<CXETimelineTrack>();
    }

    public List<CXETimelineTrack> watermarkTracks() {
        return timelineData != null ? timelineData.getTracks(CXETimelineTrackType.WaterMark) : new ArrayList<CXETimelineTrack>();
    }

    public List<CXETimelineTrack> matteTracks() {
        return timelineData != null ? timelineData.getTracks(CXETimelineTrackType.Matte) : new ArrayList<CXETimelineTrack>();
    }

    //-----------------------------add cg track---------------------------------------------------
    public CXETimelineTrack addCGTrack() {
        return timelineData.addTrack(CXETimelineTrackType.CG);
    }

    // -------------------audio track----------------------------------------------------------------------------------------
    public CXETimelineTrack audioTrack() {
        return timelineData.getTrack(CXETimelineTrackType.Audio);
    }

    public CXETimelineTrack addAudioTrack() {
        return timelineData.addTrack(CXETimelineTrackType.Audio);
    }

    /**
     * Removes only the track that getTrack returns for the Audio type, looked up by its identify.
     */
    public void removeAudioTrack() {
        CXETimelineTrack audioTrack = audioTrack();
        if (audioTrack != null)
            timelineData.removeTrack(audioTrack.getIdentify());
    }

    /**
     * Null means there is no audio track; setAudioTrackJson treats null the same way, so the two
     * form a snapshot-and-restore pair.
     */
    public CXEJsonNode audioTrackJson() {
        CXETimelineTrack audioTrack = audioTrack();
        if (audioTrack == null) {
            return null;
        } else {
            return timelineData.trackJson(audioTrack.getIdentify());
        }
    }
    /**
     * A null node removes any audio track. Otherwise a track is created if needed and its contents
     * are replaced from the JSON, so a restore works whether or not a track currently exists.
     */
    public void setAudioTrackJson(CXEJsonNode jsonNode){
        if(null == jsonNode){
            if(null != audioTrack()){
                removeAudioTrack();
            }
        }else{
            CXETimelineTrack audioTrack = audioTrack();
            if(null == audioTrack)
                audioTrack = addAudioTrack();
            timelineData.updateTrack(audioTrack.getIdentify(),jsonNode);
        }
    }



    // -------------------background audio track----------------------------------------------------------------------------------------
    public CXETimelineTrack backgroundMusicTrack() {
        return timelineData.getTrack(CXETimelineTrackType.BackgroundAudio);
    }

    public CXETimelineTrack addBackgroundMusicTrack() {
        return timelineData.addTrack(CXETimelineTrackType.BackgroundAudio);
    }

    public void removeBackgroundMusicTrack() {
        CXETimelineTrack backgroundmusictrack = backgroundMusicTrack();
        if (backgroundmusictrack != null)
            timelineData.removeTrack(backgroundmusictrack.getIdentify());
    }

    /**
     * Returns null both when the track is absent and when it has no clips, so restoring this
     * snapshot through setBackgroundMusicTrackJson removes an empty track instead of recreating
     * it.
     */
    public CXEJsonNode backgroundMusicTrackJson() {
        CXETimelineTrack backgroundmusictrack = backgroundMusicTrack();
        if (backgroundmusictrack == null || backgroundmusictrack.getClips() == null || backgroundmusictrack.getClips().size() <= 0) {
            return null;
        } else {
            return timelineData.trackJson(backgroundmusictrack.getIdentify());
        }
    }
    public void setBackgroundMusicTrackJson(CXEJsonNode jsonNode){
        if(null == jsonNode){
            if(null != backgroundMusicTrack()){
                removeBackgroundMusicTrack();
            }
        }else{
            CXETimelineTrack backgroundmusictrack = backgroundMusicTrack();
            if(null == backgroundmusictrack)
                backgroundmusictrack = addBackgroundMusicTrack();
            timelineData.updateTrack(backgroundmusictrack.getIdentify(),jsonNode);
        }
    }

    /**
     * Uses only the first clip of the track. An empty string comes back when there is no track or
     * when getClip(0) returns null, through getLocalIdentify.
     */
    public String backgroundMusicClipIdentify() {
        CXETimelineTrack backgroundmusictrack = backgroundMusicTrack();
        //-----------------若没有背景音乐返回空字符串-----------------------------------
        if (backgroundmusictrack == null)
            return "";
        CXETimelineClip clip = backgroundmusictrack.getClip(0);
        return getLocalIdentify(clip);
    }

    public boolean existBackgroundMusic() {
        CXETimelineTrack backgroundmusictrack = backgroundMusicTrack();
        //-----------------若没有背景音乐返回false-----------------------------------
        if (backgroundmusictrack == null)
            return false;
        // Music counts as present only when the track exists and getClip(0) returns a clip.
        CXETimelineClip clip = backgroundmusictrack.getClip(0);
        return clip != null;
    }

    public String getLocalIdentify(CXETimelineClip clip) {
        if (clip == null)
            return "";
        // The cast assumes the clip wraps a file.
        CXETimelineFile clipFile = (CXETimelineFile) clip.getClip();
        return clipFile.getLocalIdentify();
    }

    // ----------------watermark track----------------------------------------------------------------------------------------
    public CXETimelineTrack watermarkTrack() {
        return timelineData.getTrack(CXETimelineTrackType.WaterMark);
    }

    public CXETimelineTrack addwatermarkTrack() {
        return timelineData.addTrack(CXETimelineTrackType.WaterMark);
    }

    public void removewatermarkTrack() {
        CXETimelineTrack watermarktrack = watermarkTrack();
        if (watermarktrack != null)
            timelineData.removeTrack(watermarktrack.getIdentify());
    }

    // --------------------matte track-------------------------------------------------------------------------------------
    public CXETimelineTrack addMatteTrack() {
        return timelineData.addTrack(CXETimelineTrackType.Matte);
    }

    public CXETimelineTrack matteTrack() {
        return timelineData.getTrack(CXETimelineTrackType.Matte);
    }

    /**
     * Looks up the Matte track, despite the local variable's name, and removes it by identify.
     */
    public void removeMatteTrack() {
        CXETimelineTrack watermarktrack = matteTrack();
        if (watermarktrack != null)
            timelineData.removeTrack(watermarktrack.getIdentify());
    }

    //-----------------geninformation track------------------------------------------------------------------------------------------------
    public void buildGeoinformation() {
        // Removing first keeps repeated calls from stacking duplicate geoinformation tracks; the
        // tracks are then rebuilt from the current video clips.
        removeAllGeoinformationTrack();
        buildGeoinformationFromClip();
    }

    private void buildGeoinformationFromClip() {
        CXETimelineTrack videoTrack = timelineData.getTrack(CXETimelineTrackType.Video);
        if (videoTrack == null)
            return;


        for (CXETimelineClip clip : videoTrack.getClips()) {
            if (clip == null)
                continue;

            CXETimelineGeoinformationDescription geoinformation = clip.getGeoinformation();
            // The overlay covers only the part of the clip outside its transitions. For example,
            // position 10, duration 6, transition in 1 and out 0.5 give start 11 and duration 4.5.
            if (geoinformation != null)
                buildTrackFromGeninformation(geoinformation, clip.getPosition() + clip.getTransitionInDuration(), clip.getDuration() - clip.getTransitionInDuration() - clip.getTransitionOutDuration());
        }
    }

    private void removeAllGeoinformationTrack() {
        // Every Geninformation track is removed, not only those built from the current clips.
        List<CXETimelineTrack> tracks = timelineData.getTracks(CXETimelineTrackType.Geninformation);
        for (CXETimelineTrack track : tracks)
            timelineData.removeTrack(track.getIdentify());
    }

    private CXETimelineTrack buildTrackFromGeninformation(CXETimelineGeoinformationDescription geoinformation, double start, double duration) {
        // Each located clip gets its own track, marked as not editable.
        CXETimelineTrack track = timelineData.addTrack(CXETimelineTrackType.Geninformation);
        track.setEditAble(false);
        // A CG item spans the given window, with a single position point taken from the
        // geoinformation.
        CXETimelineCG cg = (CXETimelineCG) track.addCG(start, duration).getClip();
        ArrayList<PointF> animationEnd = new ArrayList<PointF>();
        animationEnd.add(new PointF(geoinformation.position.x, geoinformation.position.y));
        cg.setPositions(animationEnd);

        CXETimelineCGGeninformation geninformation_object =
                (CXETimelineCGGeninformation) cg.addObject(CXETimelineCGType.Geninformation);
        // If addObject returns null, the track and CG item remain but carry no geoinformation
        // object.
        if (geninformation_object != null) {
            geninformation_object.geninformation = geoinformation;
            geninformation_object.size = new SizeF(geoinformation.size.getWidth(), geoinformation.size.getHeight());
        }

        return track;
    }

    /**
     * Captures the clip's effect JSON (fx2Json with false) and both transition durations for undo;
     * returns null for a null clip.
     */
    public static CXEUndoTransitionData clipTransitionData(CXETimelineClip clip){
        if(null != clip){
            CXEUndoTransitionData transition = new CXEUndoTransitionData();
            transition.transitionFx = clip.fx2Json(false);
            transition.transitionOutDuration = clip.getTransitionOutDuration();
            transition.transitionInDuration = clip.getTransitionInDuration();
            return transition;
        }
        return null;
    }
    /**
     * The effects are restored only when the snapshot holds JSON, but both durations are always
     * written back; null arguments do nothing.
     */
    public static void clipAttachTransitionData(CXETimelineClip clip, CXEUndoTransitionData transitionData){
        if(null != clip && null != transitionData){
            if(null != transitionData.transitionFx){
                clip.json2Fx(false, transitionData.transitionFx);
            }
            clip.setTransitionOutDuration(transitionData.transitionOutDuration);
            clip.setTransitionInDuration(transitionData.transitionInDuration);
        }
    }
    
    /**
     * True when the clip has a Filter or a Mask effect; transitions are not counted.
     */
    public static boolean existInnserFx(CXETimelineClip clip){
        if(clip.existFx(CXEFxType.Filter))
            return true;
        if(clip.existFx(CXEFxType.Mask))
            return true;
        return false;
    }
    public static boolean existTransitionFx(CXETimelineClip clip){
        return clip.existFx(CXEFxType.Transition);
    }
    /**
     * The in-duration assignments imply the new order prefix, target, src, suffix. Each clip's
     * incoming duration is reset to 0, then set to its predecessor's outgoing duration if
     * addTransitionFxValid accepts it. Otherwise the predecessor's transition is removed. For
     * example, if prefix has an outgoing duration of 1.0 and target accepts it, target's
     * in-duration becomes 1.0. Nothing happens when src or target is null.
     */
    public static void exchangeClipHandleTransition(CXETimelineClip prefix, 
                                                     CXETimelineClip src, 
                                                     CXETimelineClip target, 
                                                     CXETimelineClip suffix){
        if(null == src || null == target)
            return;
        //--------如果source clip有transition，则需要考虑target与suffix clip的transition关系----------------------
        if(null != suffix){
            suffix.setTransitionInDuration(0);
            if(existTransitionFx(src)){
                //转换:判断是否合法，若合法则赋值
                if(suffix.addTransitionFxValid(src.getTransitionOutDuration(),false)){
                    suffix.setTransitionInDuration(src.getTransitionOutDuration());
                }else{
                    //不合法，删除transition
                    src.removeTransitionFx(true);
                }

            }
        }else {
            // With no clip after src, src is last, so its outgoing transition is removed.
            if(existTransitionFx(src)){
                src.removeTransitionFx(true);
            }
        }
        //----------------判断转染逻辑关系---------------------------------------------------------------
        src.setTransitionInDuration(0);
        if(existTransitionFx(target)){
            //转换:判断是否合法，若合法则赋值
            if(src.addTransitionFxValid(target.getTransitionOutDuration(),false)){
                src.setTransitionInDuration(target.getTransitionOutDuration());
            }else{
                //不合法，删除transition
                target.removeTransitionFx(true);
            }
        }
        //----------------判断转染逻辑关系---------------------------------------------------------------
        target.setTransitionInDuration(0);
        if(null != prefix && existTransitionFx(prefix)){
            //转换:判断是否合法，若合法则赋值
            if(target.addTransitionFxValid(prefix.getTransitionOutDuration(),false)){
                target.setTransitionInDuration(prefix.getTransitionOutDuration());
            }else{
                //不合法，删除transition
                prefix.removeTransitionFx(true);
            }
        }
    }

}
