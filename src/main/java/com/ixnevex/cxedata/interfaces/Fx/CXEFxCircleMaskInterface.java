/*
 * Read and write access to an effect's circle mask region.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxCircleMaskInterface {
    // property
    CXEFxCircleMask getCircleMask();
    void setCircleMask(CXEFxCircleMask circleMask);
}
