/*
 * Callback for taps on the container's text labels, on top of the scale-view listener it extends.
 */
package com.ixnevex.cxeeditor.impl.cgView;

public interface CXECGContainerViewDelegate extends CXEScaleViewLisener {
    void OnContainerClicked();
}
