/*
 * Lists the display states show and hide, plus Unknown, with integer codes and a lookup from code
 * to state.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public enum CXETimelineGeoinformationDisplayStatusType {

    Unknown (0),
    show (1),
    hide (2);

    private int value = 0;
    private CXETimelineGeoinformationDisplayStatusType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes other than 1 and 2, such as 0 or 3, decode to Unknown.
     */
    public static CXETimelineGeoinformationDisplayStatusType getEnum(final int value) {
        switch (value) {
            case 1: return CXETimelineGeoinformationDisplayStatusType.show;
            case 2: return CXETimelineGeoinformationDisplayStatusType.hide;
            default: return CXETimelineGeoinformationDisplayStatusType.Unknown;
        }
    }
}
