/*
 * Picker change callback giving an item index and its new boolean state.
 */
package com.ixnevex.cxeeditor.impl;

/**
 * 相册变化时的监听事件
 */

interface CXEEMediaPickerListener {
    void check(int which, boolean value);
}
