/*
 * Selects the keyboard toolbar layout: Tool, Text, or nothing built.
 */
package com.ixnevex.cxeeditor.impl.cgView;

public enum CXEKeyboardToolbarType {
    Unknown,
    Tool,
    Text
}
