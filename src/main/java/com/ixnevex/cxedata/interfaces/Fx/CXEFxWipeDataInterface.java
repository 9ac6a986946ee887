/*
 * Wipe data that stores a single int direction. Several constant sets share values: vertical,
 * toRight and toLeft's partners overlap, for example horizontal, toLeft and SLASH_LEFT are all 1,
 * and toTop and toUp are both 3. So the int from getDirection does not by itself show which set it
 * came from.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxWipeDataInterface {
    // property
    public final static int vertical = 0;
    public final static int horizontal = 1;

    public final static int toLeft = 1;
    public final static int toRight = 0;
    public final static int toTop = 3;
    public final static int toBottom = 2;

    public final static int SLASH_LEFT = 1;
    public final static int SLASH_RIGHT = 2;

    public final static int toUp = 3;
    public final static int toDown = 2;



    int getDirection();
    void setDirection(int direction);
}
