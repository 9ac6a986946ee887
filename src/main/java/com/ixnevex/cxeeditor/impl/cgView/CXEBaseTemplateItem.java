/*
 * Describes one plate loaded from an fcpxml asset: category, names, video size, normalized frame,
 * and image and text slots. Items whose XML couldn't be opened keep these defaults.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.graphics.RectF;

import java.util.ArrayList;

public class CXEBaseTemplateItem {
    public CXEBaseTemplateItemType type;
    public String name;
    public String showImage;
    public int videoWidth;
    public int videoHeight;
    public RectF rect;
    public ArrayList<CXEBasePlateImage> images;
    public ArrayList<CXEBasePlateText> texts;

    public CXEBaseTemplateItem(){
        type=CXEBaseTemplateItemType.Unknown;
        name="";
        showImage="";
        videoWidth=0;
        videoHeight=0;
        rect=new RectF();
        images=new ArrayList<>();
        texts=new ArrayList<>();
    }

}
