/*
 * Callback from the font list that carries the tapped item's position.
 */
package com.ixnevex.cxeeditor.impl.cgView;

interface CXEClipFontListener {
    // 勾选选中字体
    void check(int fontPosition);
}
