/*
 * Enumerates effect panel kinds, with Unknown as the first value.
 */
package com.ixnevex.cxeeditor.impl.data;

public enum CXEEditFxPannelType {
    Unknown,
    SelectClass,
    ClipFilter,
    ClipMask,
    TimelineFilter,

    Translate,
}
