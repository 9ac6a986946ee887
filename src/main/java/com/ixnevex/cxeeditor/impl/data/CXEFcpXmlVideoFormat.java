/*
 * Frame width and height read from format; both default to zero.
 */
package com.ixnevex.cxeeditor.impl.data;

public class CXEFcpXmlVideoFormat {
    public int width = 0;
    public int height = 0;
}
