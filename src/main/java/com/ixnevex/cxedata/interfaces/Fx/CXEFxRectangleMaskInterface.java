/*
 * Read and write access to an effect's rectangle mask region.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxRectangleMaskInterface {
    // property
    CXEFxRectangleMask getRectangleMask();
    void setRectangleMask(CXEFxRectangleMask rectangleMask);
}
