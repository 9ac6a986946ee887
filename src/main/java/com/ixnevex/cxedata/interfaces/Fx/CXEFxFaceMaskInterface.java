/*
 * Marker interface with no members, for face mask effects.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxFaceMaskInterface {
}
