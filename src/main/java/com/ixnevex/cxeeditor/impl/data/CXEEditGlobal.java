/*
 * Holds one process-wide instance that shares an effect creator and a timeline view between
 * callers through plain setters and getters. getInstance creates it lazily without locking, and
 * both fields stay null until set.
 */
package com.ixnevex.cxeeditor.impl.data;

import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;

public class CXEEditGlobal {
    private static CXEEditGlobal instance = null;

    private CXEEditGlobal() {

    }

    public static CXEEditGlobal getInstance() {
        if (instance == null) {
            instance = new CXEEditGlobal();
        }
        return instance;
    }

    private CXEFxCreatorImpl fxCreator;
    public void setFxCreator(CXEFxCreatorImpl value) {
        fxCreator = value;
    }
    public CXEFxCreatorImpl getFxCreator() {
        return fxCreator;
    }

    private CXETimelineView timelineView;
    public void setTimelineView(CXETimelineView value) {
        timelineView = value;
    }
    public CXETimelineView getTimelineView() {
        return timelineView;
    }
}
