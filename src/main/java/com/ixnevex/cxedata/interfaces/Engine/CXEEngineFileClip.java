/*
 * An engine clip backed by a file object, with image crop key frames and a URL for its source. The
 * URL call can throw MalformedURLException.
 */
package com.ixnevex.cxedata.interfaces.Engine;

import com.ixnevex.cxedata.interfaces.Common.CXImageCropKeyFrame;
import com.ixnevex.cxedata.interfaces.File.CXEFileInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public interface CXEEngineFileClip extends CXEEngineClip
{
    CXEFileInterface getObject();

    void setObject(CXEFileInterface obj);

    ArrayList<CXImageCropKeyFrame> getImageCropKeyFrames();

    URL getUrl() throws MalformedURLException;

    class helper
    {
        /**
         * Returns only the file part of the URL, which is the path plus any query. For example,
         * file:/a/b.mp4 gives /a/b.mp4. Returns an empty string when building the URL throws
         * MalformedURLException.
         */
        public static String urlString(CXEEngineFileClip clip)
        {
            try
            {
                return clip.getUrl().getFile();
            }
            catch (MalformedURLException e)
            {
                return "";
            }
        }
    }
}
