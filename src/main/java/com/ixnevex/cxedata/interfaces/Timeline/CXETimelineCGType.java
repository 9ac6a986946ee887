/*
 * Lists CG object kinds with the integer codes 0 to 4 and converts codes back to kinds.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public enum CXETimelineCGType {

    Unknown (0),
    Title (1),
    Image (2),
    Polygon (3),
    Geninformation (4);

    private int value = 0;

    private CXETimelineCGType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes outside 1 to 4, such as -1 or 7, decode to Unknown, so getEnum(x.getValue()) returns x
     * for every constant.
     */
    public static CXETimelineCGType getEnum(final int value) {
        switch (value) {
            case 1: return CXETimelineCGType.Title;
            case 2: return CXETimelineCGType.Image;
            case 3: return CXETimelineCGType.Polygon;
            case 4: return CXETimelineCGType.Geninformation;
            default: return CXETimelineCGType.Unknown;
        }
    }
}
