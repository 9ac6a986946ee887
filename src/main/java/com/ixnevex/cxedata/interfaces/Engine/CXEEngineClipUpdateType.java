/*
 * The kinds of clip change passed to listeners, each paired with a fixed int code from 0 to 6.
 */
package com.ixnevex.cxedata.interfaces.Engine;

public enum CXEEngineClipUpdateType
{
    Fx(0),
    TrackIn(1),
    TrackOut(2),
    TrimIn(3),
    TrimOut(4),
    Matte(5),
    TimelineDruation(6),
    ;

    CXEEngineClipUpdateType(int value)
    {
        this.value = value;
    }

    private int value;
}
