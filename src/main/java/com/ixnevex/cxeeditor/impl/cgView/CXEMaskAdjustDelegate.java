/*
 * Notified by the mask adjust view when a drag or resize ends.
 */
package com.ixnevex.cxeeditor.impl.cgView;

public interface CXEMaskAdjustDelegate {
    void positionChanged(CXEMaskAdjustView maskadjust, Object fxobj);

    void sizeChanged(CXEMaskAdjustView maskadjust, Object fxobj);
}
