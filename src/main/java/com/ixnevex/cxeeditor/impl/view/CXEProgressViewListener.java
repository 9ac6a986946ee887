/*
 * Callback from CXEProgressView, called when its cancel label is tapped, after the view's cancel
 * flag has been set.
 */
package com.ixnevex.cxeeditor.impl.view;

public interface CXEProgressViewListener {
    void clickCancel();
}
