/*
 * Snapshot of a clip's transition effect JSON and its in and out durations.
 */
package com.ixnevex.cxeeditor.impl.utils;

import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

public class CXEUndoTransitionData {
    public CXEJsonNode transitionFx = null;
    public double transitionOutDuration = 0;
    public double transitionInDuration = 0;
}
