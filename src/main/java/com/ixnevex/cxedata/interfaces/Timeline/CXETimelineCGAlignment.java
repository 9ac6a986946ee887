/*
 * Maps text alignment modes to the integer codes 1 to 4 and back.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public enum CXETimelineCGAlignment {

    Justified (1), // 两端对齐
    Left (2), // 左对齐
    Center (3), // 居中
    Right (4); // 右对齐

    private int value = 0;

    private CXETimelineCGAlignment(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * No mode uses 0, so unknown codes such as 0 or 5 decode to Left, which is also the title
     * default.
     */
    public static CXETimelineCGAlignment getEnum(final int value) {
        switch (value) {
            case 1: return CXETimelineCGAlignment.Justified;
            case 2: return CXETimelineCGAlignment.Left;
            case 3: return CXETimelineCGAlignment.Center;
            case 4: return CXETimelineCGAlignment.Right;
            default: return CXETimelineCGAlignment.Left;
        }
    }
}
