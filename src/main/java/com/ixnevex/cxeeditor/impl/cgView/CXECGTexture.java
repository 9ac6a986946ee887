/*
 * Lazily created single instance that, on first use, lists the assets "texture" folder and keeps
 * one item for each PNG file. Both the name and the image of that item are the file name without
 * its extension. Lookups by index or by image name then refer to that fixed list, and image(index)
 * decodes the matching asset into a bitmap on each call.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/* 预设p图贴纸 */
public class CXECGTexture {
    private Context context = null;
    private final String imageExtensionName = "png";
    private ArrayList<CXECGTextureItem> textures = new ArrayList<>();
    /**
     * Created once from the first Context passed to getInstance; contexts passed later are
     * ignored.
     */
    private static CXECGTexture instance = null;

    public static CXECGTexture getInstance(Context context) {

        if (instance == null) {
            instance = new CXECGTexture(context);
        }
        return instance;
    }

    private CXECGTexture(Context context) {
        this.context = context;
        String[] temp = new String[0];
        try {
            temp = this.context.getResources().getAssets().list("texture");
            for (String path : temp) {
                // For "star.PNG", pointIndex is 4, the extension "PNG" matches case-insensitively,
                // and the stored name is "star".
                int pointIndex = path.lastIndexOf(".");
                String extensionName = path.substring(pointIndex + 1); //文件后缀
                if (extensionName.equalsIgnoreCase(imageExtensionName)) {
                    String fileName = path.substring(0, pointIndex);   //文件名字
                    textures.add(new CXECGTextureItem());
                    textures.get(textures.size() - 1).name = fileName;
                    textures.get(textures.size() - 1).image = fileName;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String name(int index) {
        if (index >= 0 && index < textures.size()) {
            return textures.get(index).name;
        }
        return "";
    }

    /**
     * Returns the index of the first texture whose image name matches exactly, with no extension,
     * or -1.
     */
    public int index(String szImageName) {
        for (CXECGTextureItem texture : textures) {
            if (texture.image.equals(szImageName)) {
                return textures.indexOf(texture);
            }
        }
        return -1;
    }

    public int count() {
        return textures.size();
    }

    public String imageName(int index) {
        if (index >= 0 && index < textures.size()) {
            String extensionName = textures.get(index).image;
            return extensionName + "." + imageExtensionName;
        }
        return "";
    }

    /**
     * Returns null for an index out of range, an asset that fails to open, or data that
     * BitmapFactory cannot decode.
     */
    public Bitmap image(int index) {
        Bitmap bitmap = null;
        if (index >= 0 && index < textures.size()) {
            try {
                String extensionName = textures.get(index).image + "." + imageExtensionName;
                try (InputStream in = context.getResources().getAssets().open("texture/" + extensionName)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
