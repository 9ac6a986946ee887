/*
 * A CG object that carries a geoinformation description, which starts at its defaults.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public class CXETimelineCGGeninformation extends CXETimelineCGObject {
    public CXETimelineGeoinformationDescription geninformation = new CXETimelineGeoinformationDescription();
}
