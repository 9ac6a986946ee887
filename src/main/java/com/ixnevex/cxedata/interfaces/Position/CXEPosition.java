/*
 * Declares an empty public class that has no fields or methods.
 */
package com.ixnevex.cxedata.interfaces.Position;

public class CXEPosition {
}
