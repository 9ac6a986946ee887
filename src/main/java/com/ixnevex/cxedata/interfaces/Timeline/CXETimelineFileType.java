/*
 * Lists timeline file kinds with integer codes and converts codes back to kinds.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public enum CXETimelineFileType {

    Unknown (0),
    Normal (1),
    BackgroundMusic (2),
    PrepareMusic (3),
    /**
     * TemplateMusic has code 5 while Image, declared last, has code 4, so ordinal() does not match
     * getValue(), and codes should be stored through getValue.
     */
    TemplateMusic (5),
    Image (4);

    private int value = 0;
    private CXETimelineFileType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes 1 to 5 map by value, not by declaration order, and anything else, such as 0 or 6,
     * gives Unknown.
     */
    public static CXETimelineFileType getEnum(final int value) {
        switch (value) {
            case 1: return CXETimelineFileType.Normal;
            case 2: return CXETimelineFileType.BackgroundMusic;
            case 3: return CXETimelineFileType.PrepareMusic;
            case 4: return CXETimelineFileType.Image;
            case 5: return CXETimelineFileType.TemplateMusic;
            default: return CXETimelineFileType.Unknown;
        }
    }
}
