/*
 * Encodes images as PNG byte arrays, from a file path or an existing Bitmap, through a lazily
 * created single instance.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class CXEImageTools {
    private static CXEImageTools instance;

    public static CXEImageTools getInstance() {
        if (instance == null) {
            instance = new CXEImageTools();
        }
        return instance;
    }

    private CXEImageTools() {
    }

    public byte[] img(String path) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The path must decode to an image. PNG is lossless, so the quality value 100 has no
        // effect on the output.
        BitmapFactory.decodeFile(path).compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public byte[] img(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
