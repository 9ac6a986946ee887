/*
 * Loads an animation catalog from the JSON template in the app assets into groups of items, and
 * serves each item's asset files as a Bitmap, raw bytes, an open stream or a file path.
 * Construction calls readyParseList, which rebuilds animationList, so getAnimationList reflects
 * only the latest parse. Asset names are resolved under the animation/ asset folder. pathByIcon
 * copies an asset once into the CXEPath animation directory and reuses that copy afterwards, and
 * iconByPath turns such a path back into the asset name.
 */
package com.ixnevex.cxeeditor.impl.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SizeF;

import com.ixnevex.cxeutility.source.CXEPath;
import com.ixnevex.cxeutility.source.Json.CXEJson;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class CXECGAnimationDataManager {
    /**
     * Shared instance, created lazily by getInstance without locking; a Context passed on later
     * calls is ignored.
     */
    private static CXECGAnimationDataManager instance;
    private Context context = null;

    /**
     * Prefix joined with an icon name to form the asset path, e.g. icon a.gif opens
     * animation/a.gif.
     */
    protected final String resourceAssetPath = "animation/";
    protected final String templateJsonPath = "animation/template3.1.json";

    /**
     * JSON keys read by readyParseList; identifier, name and iconPath are read for both groups and
     * items.
     */
    protected final String listKey = "list";
    protected final String identifierKey = "identifier";
    protected final String nameKey = "name";
    protected final String iconPathKey = "iconPath";
    protected final String templatePathKey = "templatePath";
    protected final String sizeKey = "size";
    protected final String itemsKey = "items";

    /**
     * Replaced by each parse; getAnimationList returns this field itself, not a copy.
     */
    protected ArrayList<CXECGAnimationGroup> animationList = new ArrayList<CXECGAnimationGroup>();

    public ArrayList<CXECGAnimationGroup> getAnimationList() {
        return animationList;
    }

    public static CXECGAnimationDataManager getInstance(Context context) {
        if(instance == null) {
            instance = new CXECGAnimationDataManager(context);
            instance.context = context;

            // 读取默认配置
            instance.readyParseList();
        }

        return instance;
    }

    public CXECGAnimationDataManager(Context context) {
        this.context = context;
        readyParseList();
    }

    /**
     * Splits width*height text at the first '*', e.g. "720*1280" gives 720 by 1280. Null, empty,
     * text with no '*' or a leading '*' yields 0 by 0, and a non-numeric side makes
     * Float.parseFloat throw NumberFormatException.
     */
    public SizeF parseSize(String size) {
        SizeF sizeF = new SizeF(0.f, 0.f);

        do {
            if(size == null || size.isEmpty()) {
                break;
            }

            int index = size.indexOf("*");
            if(index <= 0) {
                break;
            }

            float width = Float.parseFloat(size.substring(0, index));
            float height = Float.parseFloat(size.substring(index + 1, size.length()));
            sizeF = new SizeF(width, height);
        } while(false);

        return sizeF;
    }

    private void readyParseList() {
        CXEJson json = new CXEJson();
        CXEJsonNode node = json.node();

        // A fresh list means a second parse replaces rather than appends, and a failed template
        // load leaves it empty.
        this.animationList = new ArrayList<>();

        boolean jsonLoaded = false;
        try {
            jsonLoaded = json.loadFromInputstream(context.getResources().getAssets().open(this.templateJsonPath));
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        if(!jsonLoaded) {
           return;
        }
        ArrayList<CXEJsonNode> animationGroups = node.children(listKey);
        for(CXEJsonNode animationGroupNode : animationGroups) {
            CXECGAnimationGroup animationGroup = new CXECGAnimationGroup();
            animationGroup.identifier = animationGroupNode.value(identifierKey, 0);
            animationGroup.name = animationGroupNode.value(nameKey, "");
            animationGroup.iconPath = animationGroupNode.value(iconPathKey, "");

            ArrayList<CXECGAnimationItem> animationItems = new ArrayList<>();
            ArrayList<CXEJsonNode> animationItemNodes = animationGroupNode.children(itemsKey);
            for(CXEJsonNode animationItemNode : animationItemNodes) {
                CXECGAnimationItem animationItem = new CXECGAnimationItem();
                animationItem.identifier = animationItemNode.value(identifierKey, 0);
                animationItem.name = animationItemNode.value(nameKey, "");
                animationItem.iconPath = animationItemNode.value(iconPathKey, "");
                // size stays raw text such as 720*1280, which parseSize can turn into a SizeF.
                animationItem.size = animationItemNode.value(sizeKey, "");
                animationItem.templatePath = animationItemNode.value(templatePathKey, "");

                animationItems.add(animationItem);
            }
            animationGroup.items = animationItems;
            animationList.add(animationGroup);
        }
    }

    /**
     * Copies the stream into memory in 1024-byte reads, returning the bytes gathered so far if a
     * read fails; it leaves the stream open for the caller to close.
     */
    private byte[] converToByteByInputstream(InputStream iputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;

        try {
            while((rc = iputStream.read(buff, 0, buff.length)) != -1) {
                byteArrayOutputStream.write(buff, 0, rc);
            }

            byteArrayOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns null when the asset cannot be opened; BitmapFactory also yields null for data it
     * cannot decode.
     */
    public Bitmap bitmapByIcon(String icon) {
        Bitmap image = null;

        do {
            try (InputStream inputStream = context.getResources().getAssets().open(this.resourceAssetPath + icon)) {
                image = BitmapFactory.decodeStream(inputStream);
            } catch (Exception exp) {
                Log.i("----====-0--",exp.getLocalizedMessage());
                exp.printStackTrace();
                break;
            }
        } while(false);

        return image;
    }

    /**
     * Hands the open stream to the caller, who must close it; null when the asset cannot be
     * opened.
     */
    public InputStream inputStreamByIcon(String icon) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(this.resourceAssetPath + icon);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Copies only when no file exists at the target, so later calls reuse the copy; the path is
     * returned even when the copy failed and no file exists there.
     */
    public String pathByIcon(String icon) {
        String path = CXEPath.getInstance().animation() + "/" + icon;
        File file = new File(path);
        if(!file.exists()) {
            wirteInputStreamToFile(inputStreamByIcon(icon), path);
        }

        return path;
    }

    /**
     * Takes ownership of is and closes it. On any error the partial file is deleted, so pathByIcon
     * retries the copy instead of reusing a truncated file.
     */
    private void wirteInputStreamToFile(InputStream is, String path) {
        File file = new File(path);
        try {
            if(file.exists()) {
                file.delete();
            }
            int byteread = 0;
            try (InputStream input = is; FileOutputStream fs = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                while ((byteread = input.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }

                fs.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Returns the text after the last '/', e.g. .../animation/a.gif gives a.gif; without a slash
     * lastIndexOf gives -1 and the whole string comes back.
     */
    public String iconByPath(String path) {
        if(path == null) {
            return null;
        }
        int indexOfLastUnixSeperator = path.lastIndexOf("/");

        return path.substring(indexOfLastUnixSeperator + 1);
    }

    /**
     * Null when the asset cannot be opened; this try block closes the stream that
     * converToByteByInputstream leaves open.
     */
    public byte[] gifBytesByIcon(String icon) {
        byte[] bytes = null;

        do {
            try (InputStream inputStream = context.getResources().getAssets().open(this.resourceAssetPath + icon)) {
                bytes = converToByteByInputstream(inputStream);
            } catch (Exception exp) {
                exp.printStackTrace();
                break;
            }
        } while(false);

        return bytes;
    }
}
