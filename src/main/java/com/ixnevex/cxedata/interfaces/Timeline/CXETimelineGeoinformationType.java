/*
 * Lists geoinformation kinds, address alone or address with date, with integer codes and a lookup
 * from code to kind.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public enum CXETimelineGeoinformationType {

    Unknown (0),
    Address (1),
    AddressDate (2);

    private int value = 0;
    private CXETimelineGeoinformationType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Anything but 1 or 2 gives Unknown, but the description's default kind is Address.
     */
    public static CXETimelineGeoinformationType getEnum(final int value) {
        switch (value) {
            case 1: return CXETimelineGeoinformationType.Address;
            case 2: return CXETimelineGeoinformationType.AddressDate;
            default: return CXETimelineGeoinformationType.Unknown;
        }
    }
}
