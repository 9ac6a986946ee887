package com.ixnevex.cxeeditor.iface;

import android.content.Context;
import android.widget.ImageView;

/**
 * Lets the host plug in its own image loading behind one method.
 */
public interface CXImageLoaderUtils {
    /**
     * 加载Image
     * @param context     上下文
     * @param filePath    图片文件路径地址
     * @param default_res 默认显示的图片资源
     * @param imageView   目标ImageView
     */
    void loadImage(Context context, String filePath, int default_res, ImageView imageView);
}
