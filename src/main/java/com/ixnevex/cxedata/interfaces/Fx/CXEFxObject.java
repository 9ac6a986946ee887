/*
 * Base effect type that exposes its description and can be reset.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxObject {
    public CXEFxFilterDescription getDescription();
    public void reset();
}
