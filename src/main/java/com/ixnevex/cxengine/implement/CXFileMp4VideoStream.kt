/*
 * Declares an MP4 video stream type that adds nothing to CXFile.VStream.
 */
package com.ixnevex.cxengine.implement

class CXFileMp4VideoStream : CXFile.VStream()
{

}
