/*
 * Int wipe directions; the values match the direction constants in CXEFxWipeDataInterface.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public class CXEFxWipType {
    public final static int toRight = 0;
    public final static int toLeft = 1;
    public final static int toDown = 2;
    public final static int toUp = 3;
}
