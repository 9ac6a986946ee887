/*
 * Holds a timeline as an ordered list of tracks plus an optional timeline-wide filter and matte.
 * It serves that data to the engine through the core-data interface and to editors through the
 * timeline interface, and writes it to or reads it from a JSON file. Tracks are found by type, by
 * position or by UUID with linear scans over the same list, so the earliest match in insertion
 * order wins. Setting the filter or matte pushes an update to each listener registered through
 * addUpdateNoftiy. The fx creator and resource loader are static, so all instances share them, and
 * CXETimelineFileImpl reads that shared loader when deserializing. setTempleate builds on the
 * lookup, add and remove methods to swap background audio and to apply clip or transition
 * templates to the video track.
 */
package com.ixnevex.cxedata.source;

import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateNotify;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateType;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCoreData;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineTrack;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxCreator;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimeline;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineFile;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineResourceLoader;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTimelineTemplateParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackClipParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackTransitionFxParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeutility.source.CXELog;
import com.ixnevex.cxeutility.source.CXETuples;
import com.ixnevex.cxeutility.source.Json.CXEJson;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;

class CXETimelineDataImpl implements CXEEngineCoreData, CXETimeline
{
    /**
     * Static, so calling setFxCreator on any instance replaces the creator for all instances;
     * setTempleate uses it to build a filter from its name.
     */
    public static CXEFxCreator fxCreator_;
    /**
     * Static and read directly by CXETimelineFileImpl.deserialization to resolve background music
     * paths from a local identify.
     */
    public static CXETimelineResourceLoader resourceLoader_;
    
    ArrayList<CXEEngineTrack> trackArray; ///< 轨道数组
    
    /**
     * Every track in insertion order, including invalid ones: getTrackArray filters out invalid
     * tracks, but getTrackCount and getTrack(int) do not.
     */
    private ArrayList<CXETimelineTrackImpl> tracks = new ArrayList<CXETimelineTrackImpl>();
    
    /**
     * Random for each instance until setIdentify or load replaces it; written under the "id" key
     * by save.
     */
    private UUID identify_ = UUID.randomUUID();
   
    /**
     * Each wrapper's value is read with get() and may yield null, in which case sendUpdateNotify
     * skips that entry instead of failing.
     */
    private ArrayList<WeakEngineClipUpdateNotify> notifyArray = new ArrayList<WeakEngineClipUpdateNotify>();  ///< 通知的列表
    
    private CXEFxObject filter_;
    private CXEFxObject matte_;
    
    public CXETimelineDataImpl()
    {
        CXELog.instance.log("CXETimelineDataImpl constructor");
    }
    
    @Override
    public UUID getIdentify()
    {
        return identify_;
    }
    
    @Override
    public void setIdentify(UUID i)
    {
        identify_ = i;
    }
    
    @Override
    public CXEFxCreator getFxCreator() { return fxCreator_; }
    
    @Override
    public void setFxCreator(CXEFxCreator f)
    {
        fxCreator_ = f;
    }
    
    @Override
    public void setResourceLoader(CXETimelineResourceLoader loader)
    {
        resourceLoader_ = loader;
    }
    
    ///
    ///   timeline 的滤镜
    ///
    @Override
    public CXEFxObject getFilter()
    {
        return filter_;
    }
    
    ///
    ///   timeline的matte
    ///
    @Override
    public CXEFxObject getMatte() { return matte_; }
    
    @Override
    public void setFilter(CXEFxObject f)
    {
        // The field is stored before notifying, so listeners that call getFilter inside clipUpdate
        // see the new value; passing null clears the filter and still notifies.
        filter_ = f;
        
        CXEEngineClipUpdateType t = CXEEngineClipUpdateType.Fx;
        sendUpdateNotify(t);
    }
    
    @Override
    public void setMatte(CXEFxObject m)
    {
        // Same order as setFilter: store first, then send a Matte update so listeners read the new
        // matte.
        matte_ = m;
        
        CXEEngineClipUpdateType t = CXEEngineClipUpdateType.Matte;
        sendUpdateNotify(t);
    }
    
    /// The longest duration of all tracks
    @Override
    public double getDuration()
    {
        // Starts at zero, so a timeline with no tracks has duration 0; for example, tracks of 5.0
        // and 12.5 give 12.5.
        double duration = 0.0;
        for (CXETimelineTrackImpl it : tracks)
        {
            double timelineDuration = it.getDuration();
            
            if (timelineDuration > duration)
            {
                duration = timelineDuration;
            }
        }
        
        return duration;
    }
    
    /// Only the valid tracks
    @Override
    public ArrayList<CXEEngineTrack> getTrackArray()
    {
        // Builds a new list on each call, so callers can change it without touching tracks; this
        // local hides the field of the same name.
        ArrayList<CXEEngineTrack> trackArray = new ArrayList<CXEEngineTrack>();
        
        for (CXETimelineTrackImpl it : tracks)
        {
            CXEEngineTrack track = it;
            // Tracks whose isValid is false are left out, so this size can be smaller than
            // getTrackCount.
            if (track != null && track.isValid())
            {
                trackArray.add(track);
            }
        }
        
        return trackArray;
    }
    
    @Override
    public int getTrackCount() {
        return tracks.size();
    }
    
    @Override
    public CXEEngineTrack getTrack(int idx) {
        // The index counts invalid tracks too, because it points into the unfiltered list; an
        // index out of range throws IndexOutOfBoundsException.
        return tracks.get(idx);
    }
    
    @Override
    public CXETimelineTrack addTrack(CXETimelineTrackType type)
    {
        // There is no check for an existing track of the same type, so duplicates are allowed and
        // getTrack(type) keeps returning the earliest one.
        CXETimelineTrackImpl track = new CXETimelineTrackImpl(type);
        tracks.add(track);
        
        return (CXETimelineTrack) track;
    }
    
    @Override
    public CXETimelineTrack getTrack(CXETimelineTrackType type) {
        CXETimelineTrackImpl track = null;
        
        // Returns the first track of the requested type in insertion order, or null when there is
        // none.
        for (CXETimelineTrackImpl it : tracks)
        {
            if (it.getType() == type)
            {
                track = it;
                break;
                
            }
        }
        
        return  track;
    }
    
    @Override
    public List<CXETimelineTrack> getAllSubTracks() {

        // The result lists CG tracks first, then WaterMark, then Matte; each getTracks call
        // returns a new list, so appending to the first one leaves tracks unchanged.
        List<CXETimelineTrack> subTracks = getTracks(CXETimelineTrackType.CG);
        subTracks.addAll(getTracks(CXETimelineTrackType.WaterMark));
        subTracks.addAll(getTracks(CXETimelineTrackType.Matte));
        
        return subTracks;
    }
    
    @Override
    public List<CXETimelineTrack> getTracks(CXETimelineTrackType type) {
        List<CXETimelineTrack> allTracks = new ArrayList<CXETimelineTrack>();
        
        for (CXETimelineTrackImpl it : tracks)
        {
            if (it.getType() == type)
            {
                allTracks.add((CXETimelineTrack)it);
            }
        }
        
        return  allTracks;
    }
    
    @Override
    public CXETimelineTrack getTrack(UUID trackIdentify)
    {
        CXETimelineTrackImpl track = null;
        
        for (CXETimelineTrackImpl it : tracks)
        {
            // Objects.equals accepts null on either side, so a null trackIdentify matches a track
            // whose id is null.
            if (Objects.equals(it.getTrackId(), trackIdentify))
            {
                track = it;
                break;
                
            }
        }
        
        return  track;
    }
    
    /**
     * Pairs a found flag with the matching track; b stays null when a is false, and only the first
     * track with that id is reported.
     */
    CXETuples.CXETwoTuple<Boolean, CXETimelineTrackImpl> exist(UUID guid)
    {
        boolean e = false;
        CXETimelineTrackImpl track = null;
        
        for (CXETimelineTrackImpl it : tracks)
        {
            if (Objects.equals(it.getTrackId(), guid))
            {
                e = true;
                track = it;
                break;
            }
        }
        
        return new CXETuples.CXETwoTuple<Boolean, CXETimelineTrackImpl>(e, track);
    }
    
    @Override
    public void removeTrack(UUID trackIdentify)
    {
        CXETuples.CXETwoTuple<Boolean, CXETimelineTrackImpl> t = exist(trackIdentify);
        
        if (!t.a) return;
        
        // Removes only the single track that exist found, even if other tracks share the same id.
        int idx = this.tracks.indexOf(t.b);
        if (idx < 0 || idx >= tracks.size()) return;
        
        this.tracks.remove(idx);
    }
    
    @Override
    public CXEJsonNode trackJson(UUID trackIdentify)
    {
        // Returns null when no track has this id; otherwise returns the track's own serialization.
        CXEJsonNode jsoNode = null;
        
        CXETimelineTrack track = getTrack(trackIdentify);
        if (track != null)
        {
            jsoNode = ((CXETimelineTrackImpl) track).serialization();
        }
        
        return jsoNode;
    }
    
    /// Replaces all clips of the track with the ones in the json
    @Override
    public void updateTrack(UUID trackIdentify, CXEJsonNode trackJson)
    {
        // Clips are removed before deserializing, so if deserialization throws, the track may be
        // left empty or partly filled, and the exception is only printed, so callers see no
        // failure.
        CXETimelineTrack track = getTrack(trackIdentify);
        if (track != null)
        {
            ((CXETimelineTrackImpl) track).removeAllClips();
            
            try {
                ((CXETimelineTrackImpl) track).deserialization(trackJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

   @Override
    public void setTempleate(CXETimelineSetTimelineTemplateParameter parameter)
    {
        //  timeline
        if (parameter.fliter != null) {
            // A null fliter leaves the filter as it is, an empty one clears it, and any other
            // value is built by the fx creator; both changes go through setFilter and notify
            // listeners.
            this.setFilter(parameter.fliter.isEmpty() ?
                    null :
                    this.getFxCreator().create(parameter.fliter));
        }
        
        //  backgroundaudio
        CXETimelineSetTimelineTemplateParameter.MusicParameter musicParameter = parameter.music;
        // An empty music identify removes the first background audio track; a non-empty identify
        // with a URL reuses or creates that track, calls removeClips(0, 1) and adds the new file
        // with the given duration, volume and type.
        if (musicParameter != null) {
            if (musicParameter.identify.isEmpty()) {
                CXETimelineTrack backgroundAudioTrack = this.getTrack(CXETimelineTrackType.BackgroundAudio);
                if (backgroundAudioTrack != null) {
                    this.removeTrack(backgroundAudioTrack.getIdentify());
                }
            } else {
                if (musicParameter.url != null) {
                    CXETimelineTrack backgroundAudioTrack = this.getTrack(CXETimelineTrackType.BackgroundAudio);
                    
                    if (backgroundAudioTrack == null) {
                        backgroundAudioTrack = this.addTrack(CXETimelineTrackType.BackgroundAudio);
                    }
                    
                    if (backgroundAudioTrack != null) {
                        backgroundAudioTrack.removeClips(0, 1);
                        
                        String s = musicParameter.url.getPath();
                        
                        // Takes the last path segment as the file name; for example,
                        // /music/song.mp3 gives song.mp3, and with no slash lastIndexOf returns
                        // -1, so the whole path is used.
                        int spl = s.lastIndexOf("/");
      
                        String fileName = s.substring(spl + 1);
                        // Any failure while adding the clip or setting its volume and type is
                        // printed and swallowed, leaving the track without the new clip or with a
                        // partly set one.
                        try {
                            CXETimelineClip clip = backgroundAudioTrack.addFile(fileName,
                                    musicParameter.url,
                                    0.0,
                                    musicParameter.duration,
                                    musicParameter.identify);
                            clip.setVolume(musicParameter.volume);
                            CXETimelineFile file = (CXETimelineFile) clip.getClip();
                            file.setType(musicParameter.type);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        //  video
        if (!parameter.transitionFx.isEmpty()) {
            // Transitions take precedence, so when transitionFx is non-empty the clips are not
            // applied; both branches need parameter lists that are not null and a video track
            // found by getTrack(Video).
            this.getTrack(CXETimelineTrackType.Video).addTransition(0, -1, parameter.transitionFx);
        } else {
            if (!parameter.clips.isEmpty()) {
                this.getTrack(CXETimelineTrackType.Video).updateClips(0, -1, parameter.clips);
            }
        }
    }
    
    /**
     * Only stored and serialized in this class; setTempleate does not read it.
     */
    private CXETimelineSetTimelineTemplateParameter timelineSetTimelineTemplateParameter = null;
    
    @Override
    public void setTimelineSetTimelineTemplateParameter(CXETimelineSetTimelineTemplateParameter timelineSetTimelineTemplateParameter) {
        this.timelineSetTimelineTemplateParameter = timelineSetTimelineTemplateParameter;
    }
    
    @Override
    public CXETimelineSetTimelineTemplateParameter getTimelineSetTimelineTemplateParameter() {
        return timelineSetTimelineTemplateParameter;
    }
    
    @Override
    public void save(URL path) throws IOException {
        
        CXEJson json = new CXEJson();
        
        CXEJsonNode root = json.node();
        
        // Keys are written in the order id, tracks, fliter, timelineSetTimelineTemplateParameter,
        // matte, and load reads the same names.
        root.append("id", this.identify_);
        
        ArrayList<CXEJsonNode> trackArray = new ArrayList<CXEJsonNode>();
        
        /// Geninformation tracks are not saved
        for (CXETimelineTrackImpl it : tracks)
        {
            // Null entries and Geninformation tracks are skipped, so a reload will not contain
            // Geninformation tracks.
            if (it != null && it.getType() != CXETimelineTrackType.Geninformation)
            {
                trackArray.add(it.serialization());
            }
        }
        
        // The tracks key is omitted when no track qualifies, and load returns false for such a
        // file.
        if (!trackArray.isEmpty())
        {
            root.append("tracks", trackArray);
        }
        
        ///    fliter
        if (filter_ != null) {
            CXEFxData fxData = new CXEFxData();
            root.append("fliter", fxData.serialization(filter_));
        }

        ///    timelineSetTimelineTemplateParameter
        if (timelineSetTimelineTemplateParameter != null) {
           root.append("timelineSetTimelineTemplateParameter", serializationTimelineTemplate());
        }
        
        if (matte_ != null) {
            CXEFxData f = new CXEFxData();
            root.append("matte", f.serialization(matte_));
        }
        
        // Only the path part of the URL is used, so the URL must name a local file location.
        json.save(path.getPath());
        
    }
    
    /**
     * Writes only transitionFx and clips from the stored parameter; music and fliter are not
     * persisted, and each key is omitted when its list is empty or holds only nulls.
     */
    private CXEJsonNode serializationTimelineTemplate()
    {
        CXEJsonNode node = new CXEJsonNode();
        
        ArrayList<CXEJsonNode> transitionFxs = new ArrayList<CXEJsonNode>();
        for (CXETimelineSetTrackTransitionFxParameter fxParameter : timelineSetTimelineTemplateParameter.transitionFx) {
            if (fxParameter != null) {
                transitionFxs.add(serializationTimelineTemplateFX(fxParameter));
            }
        }
        
        if (!transitionFxs.isEmpty()) {
            node.append("transitionFx", transitionFxs);
        }
        
        ArrayList<CXEJsonNode> clips = new ArrayList<CXEJsonNode>();
        for (CXETimelineSetTrackClipParameter clipParameter : timelineSetTimelineTemplateParameter.clips) {
            if (clipParameter != null) {
                clips.add(serializationTimelineTemplateClip(clipParameter));
            }
        }
        
        if (!clips.isEmpty()) {
            node.append("clips", clips);
        }
  
        return node;
    }
    
    private CXEJsonNode serializationTimelineTemplateFX(CXETimelineSetTrackTransitionFxParameter transitionFx) {
        
        CXEJsonNode node = new CXEJsonNode();
        
        node.append("key", transitionFx.key);
        node.append("direction", transitionFx.direction);
        node.append("duration", transitionFx.duration);
        
        return node;
    }
    
    private CXEJsonNode serializationTimelineTemplateClip(CXETimelineSetTrackClipParameter clip) {
        
        CXEJsonNode node = new CXEJsonNode();
        node.append("trimin", clip.trimIn);
        node.append("trimout", clip.trimOut);
        node.append("duration", clip.duration);
        // The nested transition uses the same three keys as serializationTimelineTemplateFX, so
        // deserializationTemplate can read both forms with the same code.
        if (clip.transitionFx != null) {
            CXEJsonNode fxNode = new CXEJsonNode();
            
            CXETimelineSetTrackTransitionFxParameter fx = clip.transitionFx;
            fxNode.append("key", fx.key);
            fxNode.append("direction", fx.direction);
            fxNode.append("duration", fx.duration);
    
            node.append("transitionFx", fxNode);
        }
        
        return node;
    }
    
    @Override
    public boolean load(URL path) throws IOException, JSONException  {
        CXEJson json = new CXEJson();
        
        // Existing tracks are not cleared first, so loaded tracks are added after any that are
        // already present.
        if (!json.loadFromPath(path.getPath())) {
            CXELog.instance.log("load timeline data json file faile");
            
            return false;
        }
        
        CXEJsonNode root = json.node();
        
        // UUID.fromString throws IllegalArgumentException for text that is not in UUID form.
        String s = root.value("id", "");
        if (s != null) {
            identify_ = UUID.fromString(s);
        }
        
        ArrayList<CXEJsonNode> trackArray = root.children("tracks");
        
        // A file without tracks is rejected before the filter, template and matte are read, but by
        // this point identify_ has already been replaced.
        if (trackArray.isEmpty()) {
            CXELog.instance.log("load timeline data, get track data faile");
            
            return false;
        }
        
        for (CXEJsonNode it : trackArray)
        {
            // Each track starts from the no-argument constructor and takes its contents from its
            // JSON node through deserialization.
            CXETimelineTrackImpl track = new CXETimelineTrackImpl();
    
            track.deserialization(it);
            
            tracks.add(track);
        }
        
        CXEJsonNode fliter = root.child("fliter");
        if (fliter != null) {
            CXEFxData fxData = new CXEFxData();
            
            filter_ = fxData.deserialization(fliter);
        }

        //  timelineSetTimelineTemplateParameter
        CXEJsonNode templateNode = root.child("timelineSetTimelineTemplateParameter");
        if (templateNode != null) {
            deserializationTemplate(templateNode);
        }

        CXEJsonNode matteNode =  root.child("matte");
        if (matteNode != null) {
            CXEFxData data = new CXEFxData();
            matte_ = data.deserialization(matteNode);
        }
        
        return true;
    }
    
    /**
     * Replaces the stored parameter with a new one that holds only transitionFx and clips; a
     * missing numeric field defaults to 0 and a missing key field defaults to an empty string.
     */
    private void deserializationTemplate(CXEJsonNode node) {
        
        timelineSetTimelineTemplateParameter = new CXETimelineSetTimelineTemplateParameter();
        
        
        ArrayList<CXEJsonNode> transitionFxs = node.children("transitionFx");
        ArrayList<CXETimelineSetTrackTransitionFxParameter> transitionFxArray = new ArrayList<CXETimelineSetTrackTransitionFxParameter>();
        // These boxed values are passed as defaults so that value yields an Integer or a Double;
        // the same objects are reused for every entry.
        Integer i = 0;
        Double d = 0.0;
        if (transitionFxs != null && transitionFxs.size() > 0) {
            for (CXEJsonNode n : transitionFxs) {
                CXETimelineSetTrackTransitionFxParameter fx = new CXETimelineSetTrackTransitionFxParameter();
                fx.direction = n.value("direction", i);
                fx.key = n.value("key", "");
                fx.duration = n.value("duration", d);
                
                transitionFxArray.add(fx);
            }
        }
        
        ArrayList<CXEJsonNode> clips = node.children("clips");
        ArrayList<CXETimelineSetTrackClipParameter> clipArray = new ArrayList<CXETimelineSetTrackClipParameter>();
        if (clips != null && clips.size() > 0) {
            for (CXEJsonNode n : clips) {
                CXETimelineSetTrackClipParameter clip = new CXETimelineSetTrackClipParameter();
                clip.trimIn = n.value("trimin", d);
                clip.trimOut = n.value("trimout", d);
                clip.duration = n.value("duration", d);
                
                // A clip without a transitionFx child keeps whatever value the parameter's
                // constructor gives that field.
                CXEJsonNode fxNode = n.child("transitionFx");
                if (fxNode != null) {
                    CXETimelineSetTrackTransitionFxParameter fx = new CXETimelineSetTrackTransitionFxParameter();
                    fx.direction = fxNode.value("direction", i);
                    fx.key = fxNode.value("key", "");
                    fx.duration = fxNode.value("duration", d);
                    
                    clip.transitionFx = fx;
                }
                clipArray.add(clip);

            }
        }
        
        // Always assigned, even when empty, so after loading these two lists are non-null.
        timelineSetTimelineTemplateParameter.transitionFx = transitionFxArray;
        timelineSetTimelineTemplateParameter.clips = clipArray;
    }
    
    /**
     * Overload of exist that matches listeners by identity with ==; a wrapper whose get() returns
     * null never matches a listener that is not null.
     */
    CXETuples.CXETwoTuple<Boolean, WeakEngineClipUpdateNotify> exist(CXEEngineClipUpdateNotify t)
    {
        boolean e = false;
        WeakEngineClipUpdateNotify ptr = null;
        
        for (WeakEngineClipUpdateNotify it : notifyArray)
        {
            if (it.value.get() == t)
            {
                e = true;
                ptr = it;
                
                break;
            }
        }
        
        return new CXETuples.CXETwoTuple<Boolean, WeakEngineClipUpdateNotify>(e, ptr);
    }
    
    @Override
    public void addUpdateNoftiy(CXEEngineClipUpdateNotify t)
    {
        // There is no duplicate check, so registering the same listener twice gives two
        // notifications per update, and removeUpdateNotify removes only the first wrapper.
        notifyArray.add(new WeakEngineClipUpdateNotify(t));
    }
    
    @Override
    public void removeUpdateNotify(CXEEngineClipUpdateNotify t)
    {
        CXETuples.CXETwoTuple<Boolean, WeakEngineClipUpdateNotify> duple = this.exist(t);
        
        if (!duple.a) return;
        
        int idx = this.notifyArray.indexOf(duple.b);
        
        if (idx >= 0 && idx < notifyArray.size())
        {
            this.notifyArray.remove(idx);
        }
    }
    
    /// Notifies every listener that is still alive
    public void sendUpdateNotify(CXEEngineClipUpdateType t)
    {
        // The list is iterated directly, so clipUpdate must not add or remove listeners; wrappers
        // whose get() returns null stay in the list and are just skipped.
        for (WeakEngineClipUpdateNotify it : this.notifyArray)
        {
            CXEEngineClipUpdateNotify listener = it.value.get();
            if (listener != null)
            {
                listener.clipUpdate(t);
            }
        }
    }
}
