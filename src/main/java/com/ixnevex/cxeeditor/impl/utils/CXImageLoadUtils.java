/*
 * Forwards image loading to the loader registered with CXEAppSetTools; when no loader is
 * registered, the call does nothing.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.content.Context;
import android.widget.ImageView;

import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;

public class CXImageLoadUtils {
    public static void loadImage(Context mContext, String url , int defaultres, ImageView v){
        if (CXEAppSetTools.getInstance().getImageLoaderUtils() != null)
            CXEAppSetTools.getInstance().getImageLoaderUtils().loadImage(mContext,url,defaultres,v);
    }
  
}
