/*
 * Declares an empty interface with no methods for implementers.
 */
package com.ixnevex.cxengine;

public interface CXCGEngineInterface {
}
