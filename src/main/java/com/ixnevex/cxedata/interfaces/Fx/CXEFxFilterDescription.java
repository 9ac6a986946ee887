/*
 * Names, describes and keys an effect, and builds new instances of it.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxFilterDescription {
    public String getName();
    public String getDescription();
    public String getKey();
    public CXEFxObject createFxObject();
}
