/*
 * Holds one audio entry's location, display name, kind, validity, identifier and duration as
 * public fields.
 */
package com.ixnevex.cxeeditor.impl.music;

/**
 类描述：音频项
 **/

public class CXEAudioItem {

    public String path = "";

    public String name = "";

    public boolean valid = true;

    public String identify = "";

    public double duration = 0;

    public CXEAudioType type = CXEAudioType.UnKnow;

    /**
     * A null or empty id falls back to the path, so an entry built with a path always gets an
     * identifier.
     */
    public CXEAudioItem(String aPath, String aName, CXEAudioType aType, boolean aValid, String aId, double aDuration) {
        name = new String(aName);
        type = aType;
        valid = aValid;
        identify = aId;
        if (identify == null || identify.length() == 0) {
            identify = aPath;
        }
        path = aPath;
        duration = aDuration;
    }

}
