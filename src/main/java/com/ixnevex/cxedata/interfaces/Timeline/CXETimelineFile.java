/*
 * Declares a media file entry with a URL, a local identifier, a file type, a name, durations, trim
 * and clip in/out points, and an image check.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

import java.net.MalformedURLException;
import java.net.URL;

public interface CXETimelineFile {

    URL getUrl();
    /**
     * setUrl declares MalformedURLException, so callers must catch it or pass it on.
     */
    void setUrl(URL value) throws MalformedURLException;

    String getLocalIdentify();
    void setLocalIdentify(String value);

    CXETimelineFileType getType();
    void setType(CXETimelineFileType value);

    String getName();
    void setName(String value);

    double getDuration();
    void setDuration(double value);

    double getPhysicalDuration();
    void setPhysicalDuration(double value);

    double getTrimIn();
    void setTrimIn(double value);

    double getTrimOut();
    void setTrimOut(double value);

    double getClipIn();
    void setClipIn(double value);

    double getClipOut();
    void setClipOut(double value);

    boolean isImageClip();
}
