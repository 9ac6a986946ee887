/*
 * Listener for clip changes, called with the kind of change.
 */
package com.ixnevex.cxedata.interfaces.Engine;

public interface CXEEngineClipUpdateNotify
{
    void clipUpdate(CXEEngineClipUpdateType type);
}
