/*
 * Maps clip kinds to integer codes and back, and decodes any unmatched code to Unknown.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public enum CXEClipType {
    Unknown(0),
    Titles(1),
    Trailer(2);

    private int value;

    private CXEClipType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * For example, getEnum(2) returns Trailer, while getEnum(0) and getEnum(9) both return
     * Unknown.
     */
    public static CXEClipType getEnum(final int value) {
        switch (value) {
            case 1: return CXEClipType.Titles;
            case 2: return CXEClipType.Trailer;
            default: return CXEClipType.Unknown;
        }
    }
}
