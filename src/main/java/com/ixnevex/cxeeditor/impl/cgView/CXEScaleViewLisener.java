/*
 * Callback the scale layout calls when its delete handle is tapped.
 */
package com.ixnevex.cxeeditor.impl.cgView;

public interface CXEScaleViewLisener {
   void close();
}
