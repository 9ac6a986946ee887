/*
 * Declares the contract for a track: a typed, identified list of clips that belongs to a timeline.
 * It covers lookups, JSON import and export, adding files, audio and CG items, cutting, trimming,
 * moving and removing clips, and transitions between clips by index. The index methods work with
 * getClipIndex and getClip(int), and the UUID methods work with each clip's getIdentify.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

import com.ixnevex.cxeutility.source.CXETuples;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

public interface CXETimelineTrack {
    UUID getIdentify();
    void setIdentify(UUID value);

    CXETimelineTrackType getType();

    double getDuration();
    ArrayList<CXETimelineClip> getClips();

    /**
     * getClip finds a clip by UUID, by time position as a double, or by list index as an int, so
     * an int literal picks the index form and 1.0 picks the position form.
     */
    CXETimelineClip getClip(UUID identify);
    CXETimelineClip getClip(double position);
    CXETimelineClip getClip(int index);
    int getClipIndex(CXETimelineClip identify);

    double getZoom();
    void setZoom(double value);

    boolean getEditable();
    /**
     * The setter is spelled setEditAble, while the getter is getEditable.
     */
    void setEditAble(boolean value);

    boolean isAlwaysRender();
    void setTimeline(CXETimeline timeline);
    CXETimeline getBelongTimeline();

    CXEJsonNode clip2Json(UUID identify);
    /**
     * updateClip and addClip take JSON and declare MalformedURLException, so callers must handle
     * it.
     */
    void updateClip(CXEJsonNode clipJson) throws MalformedURLException;
    void addClip(CXEJsonNode columnJson) throws MalformedURLException;
    CXETimelineClip copyClip(int index);

    void exchangeClipPosition(CXETimelineClip fromClip, CXETimelineClip toClip);

    void addAudio(CXEJsonNode clipJson, int posAudio);

    /**
     * The addFile overloads share their first five arguments, and one adds a clip type while
     * another adds trim in and out points.
     */
    CXETimelineClip addFile(String title, URL url, double physicalDuration, double duration, String localIdentify) throws MalformedURLException;
    CXETimelineClip addFile(String title, URL url, double physicalDuration, double duration, String localIdentify, CXEClipType clip_type) throws MalformedURLException;
    CXETimelineClip addFile(String title, URL url, double physicalDuration, double duration, String localIdentify, double trimIn, double trimOut) throws MalformedURLException;

    CXETimelineClip addAudioFile(String title, URL url, double physicalDuration, double duration, String localIdentify) throws MalformedURLException;

    CXETimelineClip addCG(double snapshotTime, double duration);

    void cutAudio(CXETimelineClip target, double cutTrackTime);

    /**
     * cutClip returns the two clips from a cut as a CXETwoTuple, while cutAudio returns nothing.
     */
    CXETuples.CXETwoTuple<CXETimelineClip, CXETimelineClip> cutClip(CXETimelineClip clip, double cutTrackTime) throws MalformedURLException;

    void removeClip(UUID clip);
    /**
     * One removeClips starts from a time position and the other from an index, so the type of the
     * first argument picks the form.
     */
    void removeClips(double start, int count);
    void removeClips(int index, int count);
    void addTransition(int fromIndex, int toIndex, String key);
    void addTransition(int fromIndex, int toIndex, ArrayList<CXETimelineSetTrackTransitionFxParameter> parameters);
    void removeTransition(int fromIndex, int toIndex);
    /**
     * updateClips and updateClipstransitionFx take a from and to range plus a list of per-clip
     * template parameters.
     */
    void updateClips(int from, int to, ArrayList<CXETimelineSetTrackClipParameter> array);
    void updateClipstransitionFx(int from, int to, ArrayList<CXETimelineSetTrackClipParameter> array);
    void trimClip(CXETimelineClip clip, boolean trimToZero);
    void moveClip(UUID clip, double position);
    CXETimelineClip nextClip(UUID clip);
    CXETimelineClip prevClip(UUID clip);
    CXETimelineClip lastClip(UUID clip);
}
