/*
 * Base for effect data that gives a name; the abstract modifier adds nothing on an interface.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public  abstract interface  CXEFxObjectData {
    public String getName();
}
