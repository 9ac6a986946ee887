package com.ixnevex.cxeeditor.impl.data;

/**
 * One image or title object of an .fcpxml text template, from its param values: origin (x, y),
 * rect edges, face colour, rotation and font name. Sizes are fractions of the video frame.
 */
public class CXEFcpXmlCGObject {
    public float x = 0;
    public float y = 0;
    public float left = 0;
    public float right = 0;
    public float top = 0;
    public float bottom = 0;
    public long color = 0;
    public float roate = 0;
    public String fontName = "";
}
