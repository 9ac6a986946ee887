/*
 * Declares the contract for a timeline: an identified set of typed tracks, with shared matte,
 * filter and effect-creator objects, a resource loader and template parameters. It also covers
 * loading from and saving to a URL, and reading or replacing one track's JSON by the track's UUID.
 * CXETimelineDataCreator returns instances of this interface.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxCreator;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public interface CXETimeline {

    UUID getIdentify();
    void setIdentify(UUID value);

    public CXEFxCreator getFxCreator();
    public void setFxCreator(CXEFxCreator value);

    CXEFxObject getMatte();
    void setMatte(CXEFxObject value);

    CXEFxObject getFilter();
    void setFilter(CXEFxObject filter);

    void setResourceLoader(CXETimelineResourceLoader value);

    /**
     * One track can be looked up by UUID or by type, and getTracks returns a list for a type.
     */
    CXETimelineTrack getTrack(UUID identify);
    CXETimelineTrack getTrack(CXETimelineTrackType type);

    CXETimelineTrack addTrack(CXETimelineTrackType type);
    void removeTrack(UUID identify);

    double getDuration();

    List<CXETimelineTrack> getTracks(CXETimelineTrackType type);
    List<CXETimelineTrack> getAllSubTracks();

    CXETimelineSetTimelineTemplateParameter getTimelineSetTimelineTemplateParameter();
    void setTimelineSetTimelineTemplateParameter(CXETimelineSetTimelineTemplateParameter value);

    /**
     * Load
     */
    boolean load(URL url) throws IOException, JSONException;

    /**
     * Save
     */
    void save(URL url) throws IOException;

    /**
     * Get track json
     * @param identify 轨道ID
     * @return 轨道JSON
     */
    CXEJsonNode trackJson(UUID identify);

    /**
     * Update track json
     * @param identify 轨道ID
     * @param node 轨道JSON
     */
    void updateTrack(UUID identify, CXEJsonNode node);

    /**
     * setTempleate takes the same bundle as setTimelineSetTimelineTemplateParameter, which holds a
     * filter key, music, transitions and clip settings.
     */
    void setTempleate(CXETimelineSetTimelineTemplateParameter parameters);
}
