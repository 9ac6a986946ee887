/*
 * A CG image object with an image path and an animation flag.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

public class CXETimelineCGImage extends CXETimelineCGObject {
    public boolean isAnimation = false;
    public String imagePath = "";
}
