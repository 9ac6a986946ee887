/*
 * Keeps the ordered list of clips for one timeline track and applies edits to it: inserting files,
 * CG and audio clips, copying, cutting, moving, removing, trimming, and placing transition
 * effects. For Video tracks, most edits end with calculateClipsPosition, which lays clips end to
 * end and overlaps each clip with the one before it by its transition-in duration. Audio edits
 * work differently: coverClips carves the target time range out of the existing clips, the new or
 * moved clip is added, and the list is re-sorted with CXEClipSortComparator. Batch transition
 * updates set calculatioClipsPositionValid to false so recalculation is skipped until the batch
 * ends. The track state, including its clips, id, type and zoom, is written to and read from a
 * CXEJsonNode.
 */
package com.ixnevex.cxedata.source;

import com.ixnevex.cxedata.interfaces.Common.CLIP_CLASS;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClip;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineTrack;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxWipeDataInterface;
import com.ixnevex.cxedata.interfaces.Timeline.CXEClipType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFile;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFileType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackClipParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackTransitionFxParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeutility.source.CXELog;
import com.ixnevex.cxeutility.source.CXETuples;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Serves as both the engine-side track (CXEEngineTrack) and the editing-side track
 * (CXETimelineTrack) over the same clip list, so engine and editor always see the same clips in
 * the same order.
 */
public class CXETimelineTrackImpl implements CXEEngineTrack, CXETimelineTrack
{
    /**
     * A random id is assigned at construction. setIdentify or deserialization with a non-empty
     * "id" replaces it.
     */
    private UUID                         trackId_    = UUID.randomUUID();
    private int                          trackIndex_ = 0;
    private boolean                      isValid_    = true;
    /**
     * Guard flag. While it is false, calculateClipsPosition returns at once, so batch edits can
     * change many clips without the positions being recomputed after each change.
     */
    private boolean                      calculatioClipsPositionValid = true;
    private boolean                      isEditable = true;
    private CXETimelineTrackType type_       = CXETimelineTrackType.Unknown;
    /**
     * Package-visible list whose order is the playback order. Index-based methods and
     * calculateClipsPosition depend on it.
     */
    ArrayList<CXETimelineClipImpl> clips = new ArrayList<>();
    private CXETimeline                  timeline;
    /**
     * Zero means unset. getZoom turns it into 1.0.
     */
    private double                       zoom;

    public CXETimelineTrackImpl()
    {
    }
    CXETimelineTrackImpl(CXETimelineTrackType type){
        type_ = type;
    }
    
    @Override
    public void  setZoom(double zoom){
        this.zoom = zoom;
    }
    @Override
    public double getZoom(){
        // A zero zoom is treated as not yet set. It is replaced by 1.0 and stored, so later reads
        // also get 1.0. serialization still writes the raw field.
        if (zoom == 0 ){
            zoom = 1.0;
        }
        
        return zoom;
    }


    @Override
    public CXETimelineTrackType getType(){
        return type_;
    }

    @Override
    public boolean isAlwaysRender(){
        // These track types report zero from getDuration.
        return type_ == CXETimelineTrackType.WaterMark || type_ == CXETimelineTrackType.Matte;
    }

    @Override
    public UUID getIdentify(){
        return trackId_;
    }
    @Override
    public void setIdentify(UUID identify){
        trackId_ = identify;
    }

    @Override
    public CXETimeline getBelongTimeline(){
        return timeline;
    }

    @Override
    public void setTimeline(CXETimeline timeline_){
        timeline = timeline_;
    }

    @Override
    public double getDuration(){
        // BackgroundAudio, WaterMark and Matte tracks add no length. The other types each measure
        // their length differently.
        if (type_ == CXETimelineTrackType.BackgroundAudio || isAlwaysRender()){
            return 0.0;
        }
        else if (type_ == CXETimelineTrackType.CG){
            if (clips.size() <= 0){
                return 0.0;
            }

            // Only the first clip is used, so a CG track's length is that clip's end. For example,
            // position 2 and duration 5 give 7.
            CXETimelineClip clip = clips.get(0);
            if(clip == null){
                return 0.0;
            }

            return clip.getPosition() + clip.getDuration();
        }
        else if (type_ == CXETimelineTrackType.Video){
            double duration = 0.0;

            // Each clip adds its playback length minus the overlap with the previous clip. For
            // example, A (duration 4, speed 1), B (duration 6, speed 2, transition-in 1) and C
            // (duration 3, speed 1, transition-in 0.5) give 4 + 2 + 2.5 = 8.5. This matches where
            // calculateClipsPosition ends.
            for(CXETimelineClipImpl temp : clips){
                duration += temp.getDuration()/temp.getSpeed() - temp.getTransitionInDuration();
            }

            return duration;
        }
        else if (type_ == CXETimelineTrackType.Audio){
            if (clips.size() <= 0){
                return 0;
            }

            // Uses the end of the last list entry, which relies on audio clips being kept sorted.
            CXETimelineClip clip = clips.get(clips.size() - 1);
            return clip.getPosition() + clip.getDuration();
        }

        return 0.0;
    }


    /**
     * Bounds check shared by the index-based getters and the edit methods. Negative numbers and
     * indices at or past the end are rejected.
     */
    boolean indexValid(int index){
        return (index >= 0 && index < clips.size());
    }

    @Override
    public UUID getTrackId(){
        return trackId_;
    }

    @Override
    public int getTrackIndex()
    {
        return trackIndex_;
    }

    public void setTrackIndex(int index){
        trackIndex_ = index;
    }

    @Override
    public CLIP_CLASS getTrackType(){
        CLIP_CLASS enum_type = CLIP_CLASS.None;
        // Only Audio, Video and CG map to a clip class. BackgroundAudio and Unknown are set to
        // None explicitly. WaterMark falls through into Matte and the default, so those keep the
        // initial None.
        switch (type_){
            case Audio:
                enum_type = CLIP_CLASS.A;
                break;
            case Video:
                enum_type = CLIP_CLASS.V;
                break;
            case CG:
                enum_type = CLIP_CLASS.CG;
                break;
            case BackgroundAudio:
                enum_type = CLIP_CLASS.None;
                break;
            case Unknown:
                enum_type = CLIP_CLASS.None;
                break;
            case WaterMark:

            case Matte:
            default:
                break;
        }

        return enum_type;
    }

    /**
     * True for every track type that holds CG clips. addClip, addAudio, updateClip and
     * deserialization use it to choose CXETimelineCGImpl over CXETimelineFileImpl.
     */
    public boolean isBelongCG(){
        return type_ == CXETimelineTrackType.CG ||
                type_ == CXETimelineTrackType.WaterMark ||
                type_ == CXETimelineTrackType.Matte;
    }

    public boolean getIsValid(){
        return isValid();
    }

    @Override
    public boolean isValid(){
        return  isValid_;
    }

    public void setIsValid(boolean isValid){
        isValid_ = isValid;
    }

    @Override
    public ArrayList<Integer> getMixData()
    {
        // Returns a new empty list on every call.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<Integer> getAudioChannelGain()
    {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CXEEngineClip> getClipArray()
    {
        // Builds a new list, so callers can change the returned list without touching the track's
        // own list. The elements are the track's clip objects.
        ArrayList<CXEEngineClip> int_clips = new  ArrayList<>();
        for (CXETimelineClipImpl temp : clips) {
            int_clips.add(temp);
        }
        return int_clips;
    }

    @Override
    public int getClipCount(){
        return clips.size();
    }

    @Override
    public CXEEngineClip getEngineClip(int index){
        if (indexValid(index)){
            return clips.get(index);
        }

        return null;
    }

    public boolean getIsCg(){
        return type_ == CXETimelineTrackType.CG;
    }

    public boolean getIsVideo(){
        return type_ == CXETimelineTrackType.Video;
    }

    public boolean getIsAudio(){
        return type_ == CXETimelineTrackType.Audio;
    }

    @Override
    public CXETimelineClip addFile(String name, URL url, double position, double duration, String mark, double trimIn, double trimOut)  throws MalformedURLException {
        // The new clip gets the VA class, with the physical duration and the trimmed range taken
        // from the arguments.
        CXETimelineClipImpl clip = new CXETimelineClipImpl(this);
        clip.setType(new CLIP_CLASS(CLIP_CLASS.VA.getValue()));
        clip.setPosition(position);
        clip.setPhysicalDuration(duration);
        clip.setTrimIn(trimIn);
        clip.setTrimOut(trimOut);

        CXETimelineFileImpl clip_file = new CXETimelineFileImpl();
        clip_file.setName(name);
        clip_file.setUrl(url);
        clip_file.setLocalIdentify(mark);
        clip.setClip(clip_file);

        // Finds the insertion point: the first clip whose position is at or after the new one. For
        // example, with clips at 0, 5 and 10, a clip at 7 stops at index 2 and is inserted before
        // the clip at 10. A clip at 5 goes before the existing clip at 5.
        int count = 0;
        for (CXETimelineClipImpl temp : clips)
        {
            if (temp.getPosition() >= position){
                break;
            }

            count++;
        }

        clips.add(count, clip);

        // Lays Video tracks out again, so the requested position only chooses the slot. For other
        // track types the call returns at once.
        calculateClipsPosition();

        return clip;
    }

    /**
     * Same as the seven-argument addFile, but also sets the clip type before the trim-out.
     */
    public CXETimelineClip addFile(String name, URL url, double position, double duration, String mark, double trimIn, double trimOut, CXEClipType cxeClipType) throws MalformedURLException{
        CXETimelineClipImpl clip = new CXETimelineClipImpl(this);
        clip.setType(new CLIP_CLASS(CLIP_CLASS.VA.getValue()));
        clip.setPosition(position);
        clip.setPhysicalDuration(duration);
        clip.setTrimIn(trimIn);
        clip.setClipType(cxeClipType);
        clip.setTrimOut(trimOut);

        CXETimelineFileImpl clip_file = new CXETimelineFileImpl();
        clip_file.setName(name);
        clip_file.setUrl(url);
        clip_file.setLocalIdentify(mark);
        clip.setClip(clip_file);

        int count = 0;
        for (CXETimelineClipImpl temp : clips)
        {
            if (temp.getPosition() >= position){
                break;
            }

            count++;
        }

        clips.add(count, clip);

        calculateClipsPosition();

        return clip;
    }


    @Override
    public CXETimelineClip addFile(String name, URL url, double position, double duration, String mark) throws MalformedURLException {
        // With no trim range given, the whole file is used: trim-in 0 and trim-out equal to the
        // duration.
        return addFile(name, url, position, duration, mark, 0, duration);
    }

    @Override
    public CXETimelineClip copyClip(int index) {
        // Assumes the index is valid: getClip returns null for an out-of-range index, and that
        // null is used directly.
        CXETimelineClipImpl oldClip = (CXETimelineClipImpl) getClip(index);
        CXETimelineClipImpl newClip = new CXETimelineClipImpl(this);
        newClip.setClipType(oldClip.getClipType());
        newClip.setType(new CLIP_CLASS(CLIP_CLASS.VA.getValue()));
        newClip.setSpeed(oldClip.getSpeed());
        // The copy starts where the original ends and is inserted right after it. Recalculation
        // then closes up Video tracks.
        newClip.setPosition(oldClip.getPosition()+oldClip.getDuration());
        newClip.setPhysicalDuration(oldClip.getPhysicalDuration());
        newClip.setTrimIn(oldClip.getTrimIn());
        newClip.setTrimOut(oldClip.getTrimOut());
        // Passes the original's file object, effects and keyframe data to the copy. It does not
        // build new ones.
        newClip.setClip(oldClip.getClip());
        newClip.setVolume(oldClip.getVolume());
        newClip.setGeoinformation(oldClip.getGeoinformation());
        newClip.setImageCropIsAction(oldClip.getImageCropIsAction());
        newClip.setImageCropIsFullScreen(oldClip.getImageCropIsFullScreen());
        newClip.setImageCropKeyFrames(oldClip.getImageCropKeyFrames());
        newClip.setIsMute(oldClip.getIsMute());
        newClip.setInnerFx(oldClip.innerFxs());
        newClip.setFxInPosition(oldClip.getFxInPosition());
        newClip.setFxOutPosition(oldClip.getFxOutPosition());
        newClip.setGeoinformation(oldClip.getGeoinformation());

        newClip.setObject(oldClip.getObject());

        clips.add(index+1, newClip);

        calculateClipsPosition();
        return newClip;
    }

    @Override
    public CXETimelineClip addFile(String name, URL url, double position, double duration, String mark, CXEClipType cxeClipType) throws MalformedURLException {
        return addFile(name, url, position, duration, mark, 0, duration, cxeClipType);
    }


    @Override
    public CXETimelineClip addCG(double position, double duration){
        // CG clips use the same value for duration, physical duration and trim-out, with trim-in
        // 0.
        CXETimelineClipImpl clip = new CXETimelineClipImpl(this);
        clip.setType(CLIP_CLASS.CG);
        clip.setPosition(position);
        clip.setDuration(duration);
        clip.setPhysicalDuration(duration);
        clip.setTrimIn(0);
        clip.setTrimOut(duration);
        CXETimelineCGImpl cg = new CXETimelineCGImpl();
        clip.setClip(cg);
        // Appended at the end with no sort and no position recalculation. The caller must ensure
        // the order stays valid.
        clips.add(clip);

        return clip;
    }

    @Override
    public CXETimelineClip addAudioFile(String name, URL url, double position, double duration, String mark) throws MalformedURLException {
        CXETimelineClipImpl clip = new CXETimelineClipImpl(this);
        clip.setType(CLIP_CLASS.A);
        clip.setPosition(position);
        clip.setPhysicalDuration(duration);
        clip.setTrimIn(0);
        clip.setTrimOut(duration);

        CXETimelineFileImpl clip_file = new CXETimelineFileImpl();
        clip_file.setName(name);
        clip_file.setUrl(url);
        clip_file.setLocalIdentify(mark);
        clip.setClip(clip_file);

        // Clears the target range on existing audio clips first, so the new clip does not overlap
        // them. It is then added and the list re-sorted.
        coverClips(position, duration);

        clips.add(clip);
        Collections.sort(clips, new CXEClipSortComparator());

        return clip;
    }

    @Override
    public void addAudio(CXEJsonNode node, int index) {
        CXETimelineClipImpl clip = new CXETimelineClipImpl(this);

        // The file or CG holder must be attached before deserialization so the node's clip data
        // has somewhere to go.
        if (isBelongCG()){
            clip.setClip(new CXETimelineCGImpl());
        }
        else{
            clip.setClip(new CXETimelineFileImpl());
        }

        try {
            clip.deserialization(node);
            // -1 means append. Any other value is used as the insert index and must be between 0
            // and the clip count.
            if (index == -1){
                clips.add(clip);
                clips.get(clips.size() - 1).setPosition(clip.getPosition());
            } else {
                clips.add(index, clip);
                clips.get(index).setPosition(clip.getPosition());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getClipIndex(CXETimelineClip clip){
        // Returns 0 for a null clip and for a clip not on this track, the same result as for the
        // first clip.
        if(clip == null) return 0;
        CXETuples.CXETwoTuple<Boolean, CXETimelineClipImpl> result = exist(clip.getIdentify());
        if (!result.a){
            return 0;
        }

        return clips.indexOf(result.b);
    }

    @Override
    public CXETimelineClip getClip(UUID identify){

        for (CXETimelineClipImpl temp : clips) {
            if (temp.getIdentify().equals(identify)){
                return temp;
            }
        }
        return null;
    }

    @Override
    public ArrayList<CXETimelineClip> getClips() {
        ArrayList<CXETimelineClip> list = new ArrayList<>();
        for(CXETimelineClipImpl clip : clips){
            list.add(clip);
        }
        return list;
    }

    @Override
    public CXETimelineClip getClip(int index)
    {
        if (indexValid(index)){
            return clips.get(index);
        }

        return null;
    }

    @Override
    public CXETimelineClip getClip(double position){
        // Returns the first clip whose range [position, position + duration) contains the time.
        // For example, a clip at 2 with duration 3 matches 2 and 4.9, but not 5.
        if (clips != null && clips.size() != 0){
            int len = clips.size();
            for(int i = 0; i < len; i++){
                if (clips.get(i).getPosition() <= position && clips.get(i).getPosition() + clips.get(i).getDuration() > position){
                    return clips.get(i);
                }
            }

        }
        return null;
    }

    /**
     * Returns a found flag together with the matching clip, or false and null.
     */
    CXETuples.CXETwoTuple<Boolean, CXETimelineClipImpl> exist(UUID identify){
        CXETimelineClipImpl temp_clip = null;
        boolean exist = false;
        for (CXETimelineClipImpl ctemp : clips) {
            if (ctemp.getIdentify().equals(identify)){
                exist = true;
                temp_clip = ctemp;
                break;
            }
        }

        return  new CXETuples.CXETwoTuple<>(exist, temp_clip);
    }

    /**
     * Finds the first clip that starts strictly after the given time, not the clip covering it.
     * For example, with clips at 0, 4 and 8, time 4 yields the clip at 8.
     */
    CXETuples.CXETwoTuple<Boolean, CXETimelineClipImpl> exist(double position){
        CXETimelineClipImpl temp_clip = null;
        boolean exist = false;
        for (CXETimelineClipImpl ctemp : clips) {
            if (ctemp.getPosition() > position){
                exist = true;
                temp_clip = ctemp;
                break;
            }
        }

        return  new CXETuples.CXETwoTuple<>(exist, temp_clip);
    }

    @Override
    public CXETimelineClip nextClip(UUID identify){
        CXETuples.CXETwoTuple<Boolean, CXETimelineClipImpl> result = exist(identify);
        if (!result.a) {
            return null;
        }

        int index = clips.indexOf(result.b);
        // Returns null for the last clip and for an unknown id.
        if (index < clips.size() - 1){
            return getClip(index + 1);
        }

        return null;
    }

    @Override
    public CXETimelineClip lastClip(UUID identify){
        CXETuples.CXETwoTuple<Boolean, CXETimelineClipImpl> result = exist(identify);
        if (!result.a) {
            return null;
        }

        int index = clips.indexOf(result.b);
        if (index > 0){
            return getClip(index - 1);
        }

        return null;
    }

    @Override
    public CXETimelineClip prevClip(UUID identify){
        CXETuples.CXETwoTuple<Boolean, CXETimelineClipImpl> result = exist(identify);
        if (!result.a) {
            return null;
        }

        int index= clips.indexOf(result.b);
        if (index > 0){
            return getClip(index - 1);
        }

        return null;
    }

    /**
     * Returns -1 when the id is absent, which indexValid then rejects.
     */
    int clipIndex(UUID identify){
        int  index = 0;
        for (CXETimelineClipImpl temp : clips) {
            if (temp.getIdentify().equals(identify)){
                return index;
            }

            index++;
        }

        return -1;
    }

    @Override
    public void trimClip(CXETimelineClip clip, boolean shift){
        // On audio tracks, the trimmed clip is taken out, its new range is carved out of the other
        // clips, and it is then put back and re-sorted. On other tracks only the Video layout is
        // recomputed.
        if (type_ == CXETimelineTrackType.Audio){
            int index = clipIndex(clip.getIdentify());
            // The clip is removed before coverClips runs, so coverClips does not shorten or delete
            // the clip being trimmed.
            CXETimelineClipImpl trim_clip = indexValid(index) ? clips.remove(index) : null;
            coverClips(clip.getPosition(), clip.getDuration());
            if (trim_clip != null){
                clips.add(trim_clip);
                Collections.sort(clips, new CXEClipSortComparator());
            }
        }
        else{
            calculateClipsPosition();
        }
    }

    @Override
    public CXETuples.CXETwoTuple<CXETimelineClip, CXETimelineClip> cutClip(CXETimelineClip clip, double position) throws MalformedURLException {

        double newDuration = clip.getPhysicalDuration();
        CXETimelineFileType type = CXETimelineFileType.Unknown;
        // Reads the file details from the clip so the second half can point to the same file.
        CXETimelineFileImpl fileClip = (CXETimelineFileImpl) clip.getClip();
        String name = "";
        String mark = "";
        URL url = null;
        if (fileClip != null)
        {
            mark = fileClip.getLocalIdentify();
            name = fileClip.getName();
            url = fileClip.getUrl();
            type = fileClip.getType();
        }

        double trimIn = clip.getTrimIn();
        // Source offset of the cut is the timeline distance times speed. For example, position 10,
        // trim-in 2, speed 2 and a cut at 13 give 2 + 3×2 = 8. The first half ends at 8 and the
        // second half runs from 8 to the old trim-out.
        double trimInNew = trimIn + ((position - clip.getPosition()) * clip.getSpeed());
        double trimOutNew = clip.getTrimOut();
        double trimOut = clip.getTrimIn() + (position - clip.getPosition()) * clip.getSpeed();

        clip.setTrimOut(trimOut);
        // addFile inserts the second half at the cut position, after the first half, and
        // recomputes Video positions.
        CXETimelineClipImpl newClip =  (CXETimelineClipImpl) addFile(name, url, position, newDuration, mark, trimInNew, trimOutNew);
        newClip.setType(new CLIP_CLASS(clip.getType().getValue()));
        newClip.setSpeed(clip.getSpeed());
        newClip.setVolume(clip.getVolume());
        CXETimelineClipImpl copy_clip = (CXETimelineClipImpl) clip;
        // Effects and transition are carried over to the second half. The transition is then
        // removed from the first half, so the outgoing transition stays on the second half.
        newClip.copyInnerFxs(copy_clip);
        newClip.copyTransitionFx(copy_clip);
        // The geo information is cloned, not passed along, so later edits to one half do not
        // change the other.
        if(clip.getGeoinformation() != null) newClip.setGeoinformation(clip.getGeoinformation().clone());
        else newClip.setGeoinformation(null);

        if ((newClip.getClip() instanceof CXETimelineFile)) {
            CXETimelineFile file = (CXETimelineFile) newClip.getClip();

            if (newClip != null) {
                file.setType(type);
            }
        }
        clip.removeTransitionFx(true);
        clip.setTransitionOutDuration(0.0);

        return new CXETuples.CXETwoTuple<>(clip, newClip);
    }

    @Override
    public void cutAudio(CXETimelineClip clip, double position) {
        CXETimelineClipImpl newClip = new CXETimelineClipImpl(this);
        newClip.setType(CLIP_CLASS.A);
        newClip.setPosition(position);
        newClip.setPhysicalDuration(clip.getPhysicalDuration());
        // Unlike cutClip, speed is ignored. For example, position 10, trim-in 2 and a cut at 13
        // give the new clip trim-in 5, and the original's trim-out becomes 5.
        newClip.setTrimIn(clip.getTrimIn() + position - clip.getPosition());
        newClip.setTrimOut(clip.getTrimOut());
        newClip.setVolume(clip.getVolume());
        clip.setTrimOut(newClip.getTrimIn());
        newClip.setUUid(UUID.randomUUID());
        newClip.setClip((CXETimelineFileImpl) clip.getClip());
        // The new half goes right after the original. If the original is not found, getClipIndex
        // returns 0 and the new half goes at index 1. Positions are not recalculated here.
        int index = getClipIndex(clip);
        if(index>=clips.size()){
            clips.add(newClip);
        } else {
            clips.add(index + 1, newClip);
        }
    }

    @Override
    public void exchangeClipPosition(CXETimelineClip clip1, CXETimelineClip clip2){
        // clip2 takes clip1's start and clip1 follows clip2's end. For example, clip1 at 0
        // (duration 4) and clip2 at 4 (duration 3) become clip2 at 0 and clip1 at 3.
        clip2.setPosition(clip1.getPosition());
        clip1.setPosition(clip2.getPosition() + clip2.getDuration());

        int clip1Index = clipIndex(clip1.getIdentify());
        int clip2Index  =clipIndex(clip2.getIdentify());

        // The list entries are swapped only when both clips are on this track. Otherwise only the
        // positions change.
        if (indexValid(clip1Index) && indexValid(clip2Index)){
           Collections.swap(clips, clip1Index, clip2Index);
           calculateClipsPosition();
        }
    }

    @Override
    public void removeClip(UUID identify){
        CXETuples.CXETwoTuple<Boolean, CXETimelineClipImpl> result = exist(identify);
        if (!result.a) {
            return;
        }

        // The clip was just found in the list, so the index is always in range here.
        int index = clips.indexOf(result.b);
        if (index < 0 || index > clips.size()) {
            return;
        }

        clips.remove(index);
        calculateClipsPosition();
    }

    @Override
    public void moveClip(UUID identify, double position){
        int index = clipIndex(identify);
        if (!indexValid(index)){
            return;
        }

        CXETimelineClipImpl move_clip = clips.get(index);
        clips.remove(index);

        // The moved clip is out of the list while its target range is cleared, so coverClips does
        // not cut or delete it.
        coverClips(position, move_clip.getDuration());

        move_clip.setPosition(position);
        // Re-sorted after re-adding. No position recalculation runs, so the position given is
        // kept.
        clips.add(move_clip);
        Collections.sort(clips, new CXEClipSortComparator());
    }


    public void calculateClipsPosition(){
        if (!calculatioClipsPositionValid){
            return;
        }

        if (type_ != CXETimelineTrackType.Video ){
            return;
        }


        if (clips.isEmpty()){
            return;
        }

        // The first clip has nothing to overlap and the last has nothing to lead into, so their
        // outer transition durations are forced to zero.
        CXETimelineClipImpl firstClip = clips.get(0);
        firstClip.setTransitionInDuration(0.0);
        CXETimelineClipImpl lastClip = clips.get(clips.size() - 1);
        lastClip.setTransitionOutDuration(0.0);

        double position = 0.0;
        // Each clip is pulled back by its transition-in duration and the cursor then moves by its
        // playback length, duration divided by speed. For example, A (4, speed 1) goes at 0, B (6,
        // speed 2, transition-in 1) at 3, and C (3, speed 1, transition-in 0.5) at 5.5.
        for(CXETimelineClipImpl temp : clips){
            position -= temp.getTransitionInDuration();
            temp.setPosition(position);
            position += (temp.getDuration() / temp.getSpeed());
        }
    }

    @Override
    public void removeClips(double position, int itemCount){
        // The range starts at the first clip that begins after the given time. For example, with
        // clips at 0, 4, 8 and 12, time 4 and a count of 2 remove the clips at 8 and 12.
        CXETuples.CXETwoTuple<Boolean, CXETimelineClipImpl> result = exist(position);
        if (!result.a) {
            return;
        }

        int begin  = clips.indexOf(result.b);
        int end = begin + itemCount;

        // Nothing is removed unless the whole range fits inside the list.
        if (begin >= 0 && end - 1 < clips.size()){
            int index = begin;
            while (index < end) {
                // each removal shifts the following clips down to begin
                clips.remove(begin);
                index++;
            }
        }

        calculateClipsPosition();
    }
    @Override
    public void removeClips(int begin, int itemCount)
    {
        int end = begin + itemCount;
        if (begin >= 0 && end - 1 < clips.size()){
            // Removes from the highest index down, so the indices still to be removed do not
            // shift.
            int index = end - 1;
            while (index >= begin) {
                clips.remove(index);
                index--;
            }
        }

        calculateClipsPosition();
    }

    @Override
    public CXEJsonNode clip2Json(UUID identify){
        // Returns an empty node when no clip has the id.
        CXETimelineClipImpl temp_clip = (CXETimelineClipImpl) getClip(identify);
        if (temp_clip != null){
            return temp_clip.serialization();
        }

        return new CXEJsonNode();
    }

    @Override
    public void addClip(CXEJsonNode data) throws MalformedURLException {
        // Empty JSON text is ignored and no clip is created.
        if (data.jsonText().isEmpty()){
            return;
        }

        CXETimelineClipImpl clip = new CXETimelineClipImpl(this);
        if (isBelongCG()){
            clip.setClip(new CXETimelineCGImpl());
        }
        else{
            clip.setClip(new CXETimelineFileImpl());
        }
        clip.deserialization(data);
        // A clip at position 0 always goes first, ahead of any existing clip at 0.
        if (clip.getPosition() == 0){
            clips.add(0, clip);
            calculateClipsPosition();
            return;
        }

        if (clips.size() > 0){
            int index =  0;
            // Inserted before the first clip at or after its position, and appended if none is.
            // For example, clips at 0, 4 and 8 with a new clip at 6 give index 2.
            for (CXETimelineClipImpl temp : clips){
                if (temp.getPosition() >= clip.getPosition()){
                    clips.add(index, clip);
                    calculateClipsPosition();

                    return;
                }

                index++;
            }

            clips.add(clip);
            calculateClipsPosition();
        }
        else{
            clips.add(clip);
            calculateClipsPosition();
        }
    }

    @Override
    public void updateClip(CXEJsonNode data) throws MalformedURLException {
        if (data.jsonText().isEmpty()){
            return;
        }

        if (clips.isEmpty()){
            return;
        }

        // Only tracks that hold CG clips are updated. The JSON is applied in place to the first
        // clip, with no position recalculation.
        if(!isBelongCG()){
            return;
        }

        CXETimelineClipImpl clip = clips.get(0);
        if (clip == null){
            return;
        }

        clip.deserialization(data);
    }

    @Override
    public void updateClips(int track, int index, ArrayList<CXETimelineSetTrackClipParameter> parameters){
        if (parameters.isEmpty()){
            return;
        }

        if(clips.size() <= 1){
            return;
        }

        // The first argument is the first clip index and the second is the last index, where -1
        // means the last clip. At least two clips must be in the range.
        int start = track > 0 ? track : 0;
        int end = index == -1 ? clips.size() - 1 : index;
        if (end <= start){
            return;
        }


        boolean oldValid = calculatioClipsPositionValid;
        calculatioClipsPositionValid = false;
        // Parameters are used in turn and wrap around, so a list shorter than the range repeats.
        // For example, three parameters over five clips use 0, 1, 2, 0, 1.
        int param_index = 0;
        int track_src = start;
        while (track_src <= end){
            CXETimelineClipImpl clip = clips.get(track_src);
            if (clip == null){
                param_index++;
                if (param_index >= parameters.size()){
                    param_index = 0;
                }

                track_src++;
                continue;
            }

            //remove
            if (clip.existFx(CXEFxType.Transition))
            {
                // First pass: every existing transition in the range is removed before the
                // durations are reset, so the second pass starts from clean clips.
                clip.removeTransitionFx(false);
            }

            String fx_key = parameters.get(param_index).transitionFx.key;
            double fx_duration = fx_key.isEmpty() ? 0 : parameters.get(param_index).transitionFx.duration;

            double last_fx_duration = 0.0;
            // The previous parameter's transition duration is taken as the overlap coming in from
            // the clip before. Because of the wrap, the first clip uses the last parameter when
            // its index is above 0.
            if (track_src > 0 && track_src <= end){
                int last_index = param_index - 1 < 0 ? parameters.size() - 1 : param_index - 1;
                last_fx_duration = parameters.get(last_index).transitionFx.duration;
            }

            // A negative trim-in or trim-out asks for a length instead of an explicit range. The
            // clip's visible span is sized to the incoming overlap plus the parameter duration
            // plus its own outgoing transition, except on the track's last clip.
            if ((parameters.get(param_index).trimIn < 0) || (parameters.get(param_index).trimOut < 0 )){
                double src_duration = last_fx_duration + parameters.get(param_index).duration
                             + (track_src == clips.size() - 1 ? 0.0 : fx_duration);
                // For example, an overlap of 0.5, a duration of 3 and a transition of 1 give 4.5.
                // A clip lasting 6 is shortened to trim-in + 4.5.
                if(clip.getDuration() > src_duration){
                    clip.setTrimOut(clip.getTrimIn() + src_duration);
                }
                else if(clip.getDuration() < src_duration){
                    double temp_trim_out = clip.getTrimIn() + src_duration;
                    // When extending would pass the end of the source, the clip is pinned to the
                    // source end and trim-in is moved back. For example, physical duration 5 and a
                    // span of 4.5 give trim-out 5 and trim-in 0.5, never below 0.
                    if (temp_trim_out > clip.getPhysicalDuration()){
                        clip.setTrimOut(clip.getPhysicalDuration());
                        clip.setTrimIn(Math.max(0.0, clip.getTrimOut() - src_duration));
                    }
                    else{
                        clip.setTrimOut(temp_trim_out);
                    }
                }
            } else {
                // With both trims present they are applied as given, with no check against the
                // source length.
                clip.setTrimIn(parameters.get(param_index).trimIn);
                clip.setTrimOut(parameters.get(param_index).trimOut);
            }

            param_index++;
            if (param_index >= parameters.size()){
                param_index = 0;
            }
            track_src++;
        }

        // Second pass, done after every trim is set: transitions are added, so each clip's allowed
        // transition length is measured on its final trims.
        param_index = 0;
        while (start <= end){
            CXETimelineClipImpl clip = clips.get(start);
            if (clip == null){
                param_index++;
                if (param_index >= parameters.size()){
                    param_index = 0;
                }

                start++;
                continue;
            }


            String fx_key = parameters.get(param_index).transitionFx.key;
            double fx_duration = fx_key.isEmpty() ? 0 : parameters.get(param_index).transitionFx.duration;

            //add
            if (!fx_key.isEmpty()){
                double max_duration = clip.maxTransitionFxDuration(true);
                // The transition is added only when the clip allows at least the requested
                // duration. Shorter limits skip the clip rather than shortening the transition.
                if (max_duration >= fx_duration)
                {
                    if (fx_duration > max_duration){
                        fx_duration = max_duration;
                    }
                    CXEFxObject transition_fx = CXETimelineDataImpl.fxCreator_.create(fx_key);
                    if (transition_fx != null)
                    {
                        // Wipe-type effects also get the direction from the parameter.
                        if (transition_fx instanceof CXEFxWipeDataInterface) {
                            CXEFxWipeDataInterface wipe = (CXEFxWipeDataInterface) transition_fx;
                            wipe.setDirection(parameters.get(param_index).transitionFx.direction);
                        }
                        clip.addTransitionFx(transition_fx, fx_duration);
                    }
                }
            }

            param_index++;
            if (param_index >= parameters.size()){
                param_index = 0;
            }
            start++;
        }

        // The caller's flag value is restored before the single recalculation, so a batch nested
        // inside another suspended batch does not lay out early.
        calculatioClipsPositionValid = oldValid;
        calculateClipsPosition();

    }

    @Override
    public void updateClipstransitionFx(int track, int index, ArrayList<CXETimelineSetTrackClipParameter> parameters) {
        if (parameters.isEmpty()){
            return;
        }

        if(clips.size() <= 1){
            return;
        }

        int start = track > 0 ? track : 0;
        int end = index == -1 ? clips.size() - 1 : index;
        if (end <= start){
            return;
        }

        boolean oldValid = calculatioClipsPositionValid;
        calculatioClipsPositionValid = false;
        int param_index = 0;
        while (start <= end){
            CXETimelineClipImpl clip = clips.get(start);
            if (clip == null){
                param_index++;
                if (param_index >= parameters.size()){
                    param_index = 0;
                }

                start++;
                continue;
            }

            String fx_key = parameters.get(param_index).transitionFx.key;
            double fx_duration = fx_key.isEmpty() ? 0 : parameters.get(param_index).transitionFx.duration;

            //add
            if (!fx_key.isEmpty()){
                double max_duration = clip.maxTransitionFxDuration(true);
                if (max_duration >= fx_duration)
                {
                    if (fx_duration > max_duration){
                        fx_duration = max_duration;
                    }
                    CXEFxObject transition_fx = CXETimelineDataImpl.fxCreator_.create(fx_key);
                    if (transition_fx != null)
                    {
                        if (transition_fx instanceof CXEFxWipeDataInterface) {
                            CXEFxWipeDataInterface wipe = (CXEFxWipeDataInterface) transition_fx;
                            wipe.setDirection(parameters.get(param_index).transitionFx.direction);
                        }

                        clip.addTransitionFx(transition_fx, fx_duration);
                    }
                }
            }

            param_index++;
            if (param_index >= parameters.size()){
                param_index = 0;
            }

            start++;
        }

        calculatioClipsPositionValid = oldValid;
        calculateClipsPosition();
    }


    @Override
    public void addTransition(int track, int index, String key) {
        if(clips.size() <= 1){
            return;
        }

        int start = track > 0 ? track : 0;
        int end = index == -1 ? clips.size() - 1 : index;
        if (end <= start){
            return;
        }

        calculatioClipsPositionValid = false;
        while (start <= end){
            CXETimelineClipImpl clip = clips.get(start);
            if (clip == null){
                start++;
                continue;
            }

            // Clips that already have a transition are left alone. Others get one of the given key
            // only when a 0.5 transition is allowed, and the default duration comes from
            // addTransitionFx.
            if (!clip.existFx(CXEFxType.Transition)) {
                if (clip.addTransitionFxValid(0.5, true)) {
                    CXEFxObject fxObject = CXETimelineDataImpl.fxCreator_.create(key);
                    if (fxObject != null) {
                        clip.addTransitionFx(fxObject);
                    }
                }
            }

            start++;
        }

        // The flag is set to true here, not restored to its earlier value.
        calculatioClipsPositionValid = true;
        calculateClipsPosition();
    }

    @Override
    public void addTransition(int track, int index, ArrayList<CXETimelineSetTrackTransitionFxParameter> parameters){
        if (parameters.isEmpty()){
            return;
        }

        if(clips.size() <= 1){
            return;
        }

        int start = track > 0 ? track : 0;
        int end = index == -1 ? clips.size() - 1 : index;
        if (end <= start){
            return;
        }

        boolean oldValid = calculatioClipsPositionValid;
        calculatioClipsPositionValid = false;
        int param_index = 0;
        while (start <= end){
            CXETimelineClipImpl clip = clips.get(start);
            if (clip == null){
                param_index++;
                if (param_index >= parameters.size()){
                    param_index = 0;
                }

                start++;
                continue;
            }

            //remove
            if (clip.existFx(CXEFxType.Transition))
            {
                // Any existing transition is replaced, including on clips whose parameter has an
                // empty key, so an empty key clears the transition.
                clip.removeTransitionFx(false);
            }

            //add
            if (!parameters.get(param_index).key.isEmpty()){
                double max_duration = clip.maxTransitionFxDuration(true);
                if (max_duration > 0 ){
                    // The requested duration is clamped to the clip's limit. For example, a
                    // request of 2 with a limit of 1.2 gives 1.2. A limit of 0 or below skips the
                    // clip.
                    double frag_time = parameters.get(param_index).duration > max_duration ? max_duration : parameters.get(param_index).duration;
                    CXEFxObject transition_fx = CXETimelineDataImpl.fxCreator_.create(parameters.get(param_index).key);
                    if (transition_fx != null)
                    {
                        if (transition_fx instanceof CXEFxWipeDataInterface) {
                            CXEFxWipeDataInterface wipe = (CXEFxWipeDataInterface) transition_fx;
                            wipe.setDirection(parameters.get(param_index).direction);
                        }

                        clip.addTransitionFx(transition_fx, frag_time);
                    }
                }
            }

            param_index++;
            if (param_index >= parameters.size()){
                param_index = 0;
            }
            start++;
        }

        calculatioClipsPositionValid = oldValid;
        calculateClipsPosition();
    }

    @Override
    public void removeTransition(int track, int index){
    }


    @Override
    public boolean getEditable(){
        return isEditable;
    }

    @Override
    public void setEditAble(boolean canEdit){
        isEditable = canEdit;
    }

    public CXEJsonNode serialization () {
        CXEJsonNode node = new CXEJsonNode();
        node.append("id", trackId_.toString());
        node.append("type", type_.getValue());
        // The raw zoom field is written, so an unset zoom is saved as 0.
        node.append("zoom", zoom);

        ArrayList<CXEJsonNode> track_clips = new ArrayList<>();
        for(CXETimelineClipImpl temp : clips){
            if (temp != null){
                track_clips.add(temp.serialization());
            }
        }


        // The "clips" key is left out when the track has no clips.
        if (!track_clips.isEmpty()){
            node.append("clips", track_clips);
        }

        return node;
    }

    public void deserialization(CXEJsonNode data) throws MalformedURLException {

        String trackId = data.value("id", "");
        int type = data.value("type", 0);
        double zoom = data.value("zoom", 0.0);
        CXETimelineTrackType trackType = CXETimelineTrackType.getEnum(type);
        // A missing or empty id keeps the current id. A non-empty string must be in UUID form, or
        // fromString throws.
        if (trackId != null && !trackId.isEmpty()){
            trackId_ = UUID.fromString(trackId);
        }
        this.zoom = zoom;
        type_ = trackType;

        ArrayList<CXEJsonNode> clips_data = data.children("clips");
        // With no clip data, id, type and zoom are still applied. The track logs and returns,
        // leaving any existing clips untouched.
        if (clips_data == null || clips_data.size() == 0){
            CXELog.instance.log("load timeline data, get clip data faile. track type:" + trackType + " id:" + trackId);
            return;
        }

        // Clips are appended to any already in the list. Layout is suspended while they load, then
        // run once, only for Video tracks.
        calculatioClipsPositionValid = false;
        for(CXEJsonNode temp : clips_data){
            CXETimelineClipImpl  clip = new CXETimelineClipImpl(this);

            if (isBelongCG()){
                clip.setClip(new CXETimelineCGImpl());
            }
            else{
                clip.setClip(new CXETimelineFileImpl());
            }

            // The clip class is set before deserialization, CG for CG-holding tracks and VA
            // otherwise, so the serialized data can still override it.
            clip.setType(isBelongCG() ? CLIP_CLASS.CG : CLIP_CLASS.VA);
            clip.deserialization(temp);
            clips.add(clip);
        }

        calculatioClipsPositionValid = true;
        if (getType() == CXETimelineTrackType.Video){
            calculateClipsPosition();
        }
    }

    void removeAllClips(){
        clips.clear();
    }

    /**
     * Removes the time range [cover_start, cover_start + cover_duration) from the clips, in list
     * order, so that a new or moved clip can sit there without overlap. Each clip is shortened,
     * shifted, split or marked for deletion depending on how it meets the range.
     */
    private void coverClips(double cover_start, double cover_duration){
        ArrayList<Integer> delete_clip_index = new ArrayList<>();
        int index = 0;
        for (CXETimelineClipImpl temp : clips){
            if (temp == null){
                index++;
                continue;
            }

            double clip_start = temp.getPosition();
            double clip_end = temp.getPosition() + temp.getDuration();
            double cover_end = cover_start + cover_duration;

            // Clips are expected in time order, so the first clip starting at or after the range
            // end ends the scan.
            if (clip_start >= cover_end  ){
                break;
            }
            else if(cover_start >= clip_start && cover_end <= clip_end){
                //覆盖在剪辑中间
                if (cover_start - clip_start < temp.getMinDuration()){
                    if (clip_end - cover_end < temp.getMinDuration()){
                        delete_clip_index.add(index);
                        break;
                    }

                    // Trims off everything up to the range end and moves the clip there. For
                    // example, a clip at 0 with a range from 1 to 3 gets trim-in +3 and position
                    // 3.
                    double deta_duration = cover_end - clip_start;
                    temp.setTrimIn(temp.getTrimIn() + deta_duration);
                    temp.setPosition(cover_end);
                    break;
                }

                // When the part left after the range would be too short, the clip keeps its head
                // and ends at the range start.
                if (clip_end -cover_end < temp.getMinDuration()){
                    double diffDuration = clip_end - cover_start;
                    temp.setTrimOut(temp.getTrimOut() - diffDuration);
                    break;
                }

                try {
                    double old_position = temp.getPosition();
                    // Otherwise the clip is split at the range start. The first half keeps its old
                    // start, and the second half begins at the range end and skips the covered
                    // source. For example, a clip at 0 with trims 0 to 10 and a range of 4 plus 2
                    // gives a first half ending at trim 4 and a second half from trim 6, placed at
                    // 6.
                    CXETuples.CXETwoTuple<CXETimelineClip, CXETimelineClip> cut_temps = cutClip(temp, cover_start);
                    cut_temps.a.setPosition(old_position);
                    double deta_duration = cut_temps.a.getTrimOut() + cover_duration;
                    cut_temps.b.setTrimIn(deta_duration);
                    cut_temps.b.setPosition(cover_end);;
                    // The scan stops after the split because cutClip has inserted into the list
                    // being iterated, and a range inside one clip cannot reach later clips.
                    break;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    break;
                }

            }
            else  if (clip_end > cover_start && clip_start <= cover_start){
                //覆盖在剪辑尾部
                temp.setTrimOut(temp.getTrimOut() - (clip_end - cover_start));
                if (temp.getDuration() < temp.getMinDuration()){
                    delete_clip_index.add(index);
                }
            }
            else if (clip_end > cover_end && clip_start <= cover_end){
                //覆盖在剪辑头部
                temp.setTrimIn(temp.getTrimIn() + (cover_end - clip_start));
                temp.setPosition(cover_end);
                if (temp.getDuration() < temp.getMinDuration()){
                    delete_clip_index.add(index);
                }
            }
            else if (clip_start >= cover_start && clip_end <= cover_end){
                //将此音频剪辑删除
                delete_clip_index.add(index);
            }

            index++;
        }

        // Marked indices are removed from the last to the first, so earlier indices are still
        // correct when their turn comes.
        if (!delete_clip_index.isEmpty()){
            index = delete_clip_index.size() - 1;
            while(index >= 0) {
                clips.remove((int)delete_clip_index.get(index));

                index--;
            }
        }
    }
}
