/*
 * Receives the list position of a tapped item from CXETemplateAdapter.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

public interface CXESpecialImageAdapterCallback {
    void click(int pos);
}
