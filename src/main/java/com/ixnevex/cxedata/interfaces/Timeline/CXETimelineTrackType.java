/*
 * Lists track kinds with the integer codes 0 to 7 and a lookup from code to kind.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public enum CXETimelineTrackType {

    Unknown (0),
    Video (1),
    Audio (2),
    CG (3),
    BackgroundAudio (4),
    WaterMark(5),
    Geninformation(6),
    Matte(7);

    /**
     * The value is set only in the constructor, even though the field is not final.
     */
    private int value;

    private CXETimelineTrackType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes 1 to 7 map one to one, and any other, such as 0 or 8, gives Unknown, so
     * getEnum(t.getValue()) returns t for every constant.
     */
    public static CXETimelineTrackType getEnum(final int value) {
        switch (value) {
            case 1: return CXETimelineTrackType.Video;
            case 2: return CXETimelineTrackType.Audio;
            case 3: return CXETimelineTrackType.CG;
            case 4: return CXETimelineTrackType.BackgroundAudio;
            case 5: return CXETimelineTrackType.WaterMark;
            case 6: return CXETimelineTrackType.Geninformation;
            case 7: return CXETimelineTrackType.Matte;
            default: return CXETimelineTrackType.Unknown;
        }
    }
}
