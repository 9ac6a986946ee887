/*
 * Plain holder of an opened media file's video and audio properties.
 */
package com.ixnevex.cxedata.interfaces.File;

public class CXEFileInfo {
    public  boolean hasVideo = false;
    public  int width = 0;
    public  int height = 0;
    public  int rotationDegrees = 0;

    public boolean hasAudio = false;
    public double duration = 0;
}
