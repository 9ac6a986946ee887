/*
 * Kinds of clip media; Unknown is what a new clip starts with.
 */
package com.ixnevex.cxeeditor.iface;

public enum CXEEditClipType {
    Unknown,

    Video,

    Audio,

    Image,
}
