/*
 * Builds one catalogue of plate templates by SAX-parsing each .fcpxml file in four asset folders,
 * then serves their preview bitmaps and asset paths. The constructor lists joys, news, educations
 * and watermark in turn. For each XML file it appends an item and at once calls loadItem, which
 * fills that last item from the parsed video format, image frame and title entries. Category
 * lookups filter the list, so a position within a category is the index callers use. Watermark
 * files depend on the device language: Chinese locales use the indexed or named file, others an
 * alternate file.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.LocaleList;

import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.impl.data.CXEFcpXmlCGObject;
import com.ixnevex.cxeeditor.impl.data.CXEFcpXmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class CXEBaseTemplate {
    private static CXEBaseTemplate instance=null;

    /**
     * All plates in load order. loadItem always writes to the last element, so each item must be
     * appended right before its loadItem call.
     */
    private ArrayList<CXEBaseTemplateItem> baseplates=new ArrayList<>();
    private String imageExtention=".png";
    private String xmlExtention=".fcpxml";
    private String joysPath="baseplate/joys/";
    private String newsPath="baseplate/news/";
    private String educationPath="baseplate/educations/";
    private String watermarkPath = "baseplate/watermark/";

    /**
     * Kept from the first getInstance call and used for every asset access.
     */
    Context context=null;

    /**
     * Each XML file becomes an item named after the file without its extension, and loadItem gives
     * it one image slot with that same name. A plate's picture is therefore the PNG beside its
     * fcpxml. The four folders share one try block, so an IOException from one listing skips the
     * folders after it.
     */
    private CXEBaseTemplate(Context ctx){
        context=ctx;


        //load data

        try {
            //load joys
            {
                String[] items = context.getResources().getAssets().list("baseplate/joys");
                for (String item : items) {
                    int index = item.lastIndexOf(".");
                    String extension = item.substring(index);
                    if (extension.equalsIgnoreCase(xmlExtention)) {
                        String name = item.substring(0, index);
                        CXEBaseTemplateItem baseTemplateItem = new CXEBaseTemplateItem();
                        baseTemplateItem.name = name;
                        baseTemplateItem.showImage = name;
                        baseplates.add(baseTemplateItem);
                        // Joys files whose names contain "flower" are parsed only when
                        // CXEAppSetTools.isShowEducations is set. Otherwise the item stays in the
                        // list with type Unknown and no images, and only Unknown lookups see it.
                        if (name.contains("flower")) {
                            if (CXEAppSetTools.isShowEducations) {
                                loadItem(this.joysPath,CXEBaseTemplateItemType.Joys);
                            }
                        } else {
                            loadItem(this.joysPath,CXEBaseTemplateItemType.Joys);
                        }


                    }
                }
            }

            //load news
            {
                String[] items = context.getResources().getAssets().list("baseplate/news");
                for (String item : items) {
                    int index = item.lastIndexOf(".");
                    String extension = item.substring(index);
                    if (extension.equalsIgnoreCase(xmlExtention)) {
                        String name = item.substring(0, index);
                        CXEBaseTemplateItem baseTemplateItem = new CXEBaseTemplateItem();
                        baseTemplateItem.name = name;
                        baseTemplateItem.showImage = name;
                        baseplates.add(baseTemplateItem);

                        loadItem(this.newsPath,CXEBaseTemplateItemType.News);

                    }
                }
            }

            //load educations
            {
                String[] items = context.getResources().getAssets().list("baseplate/educations");
                for (String item : items) {
                    int index = item.lastIndexOf(".");
                    String extension = item.substring(index);
                    if (extension.equalsIgnoreCase(xmlExtention)) {
                        String name = item.substring(0, index);
                        CXEBaseTemplateItem baseTemplateItem = new CXEBaseTemplateItem();
                        baseTemplateItem.name = name;
                        baseTemplateItem.showImage = name;
                        baseplates.add(baseTemplateItem);
                        loadItem(this.educationPath,CXEBaseTemplateItemType.Educations);
                    }
                }
            }

            //load watermark
            {
                String[] items = context.getResources().getAssets().list("baseplate/watermark");
                for (String item : items) {
                    int index = item.lastIndexOf(".");
                    String extension = item.substring(index);
                    if (extension.equalsIgnoreCase(xmlExtention)) {
                        String name = item.substring(0, index);
                        CXEBaseTemplateItem baseTemplateItem = new CXEBaseTemplateItem();
                        baseTemplateItem.name = name;
                        baseTemplateItem.showImage = name;
                        baseplates.add(baseTemplateItem);
                        loadItem(this.watermarkPath,CXEBaseTemplateItemType.Watermark);
                    }
                }
            }


        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Created on the first call only; contexts passed later are ignored.
     */
    public static CXEBaseTemplate getInstance(Context context){
        if(instance==null){
            instance=new CXEBaseTemplate(context);
        }
        return instance;
    }

    /**
     * Parses root plus the last item's name plus .fcpxml into that item. If the file can't be
     * opened it returns early, leaving the item Unknown. Parse errors are printed, and the item is
     * still filled from whatever the reader collected.
     */
    private void loadItem(String root,CXEBaseTemplateItemType type){

        int i=baseplates.size()-1;
        String xmlPath = baseplates.get(i).name;
        String fileName=xmlPath+xmlExtention;
        if(!fileName.isEmpty()){
            CXEFcpXmlReader reader=new CXEFcpXmlReader();

            InputStream inputStream=null;

            try {
                inputStream= context.getAssets().open(root+fileName);
            }catch (IOException e){
                e.printStackTrace();
            }

            if(inputStream==null){
                return;
            }

            SAXParserFactory factory=SAXParserFactory.newInstance();
            // CXEFcpXmlReader matches on localName, which only a namespace-aware parser fills.
            factory.setNamespaceAware(true);
            SAXParser pSax=null;
            try {
                pSax=factory.newSAXParser();
            }catch (ParserConfigurationException e){
                e.printStackTrace();
            }catch (SAXException e1){
                e1.printStackTrace();
            }

            try {
                pSax.parse(inputStream,reader);
            }catch (SAXException e2){
                e2.printStackTrace();
            }catch (IOException e3){
                e3.printStackTrace();
            }finally {
                try {
                    inputStream.close();
                }catch (IOException e4){
                    e4.printStackTrace();
                }
            }

            baseplates.get(i).videoWidth=reader.videoFormat.width;
            baseplates.get(i).videoHeight=reader.videoFormat.height;
            // The type is set only here, after parsing, which is what makes the item visible to
            // typed lookups.
            baseplates.get(i).type=type;

            // The frame is the offset plus the left/top inset, and its size is the inset span. For
            // example, x 0, left 0.1 and right 0.9 give left 0.1, right 0.9 and width 0.8.
            float x=reader.imageInfo.x+reader.imageInfo.left;
            float y=reader.imageInfo.y+reader.imageInfo.top;
            float width=reader.imageInfo.right-reader.imageInfo.left;
            float height=reader.imageInfo.bottom-reader.imageInfo.top;
            baseplates.get(i).rect=new RectF(x,y,x+width,y+height);
            // Each parsed plate gets one image slot named after the plate and covering the whole
            // rect, (0,0,1,1); imageName reads images.get(0).
            baseplates.get(i).images.add(new CXEBasePlateImage());
            baseplates.get(i).images.get(baseplates.get(i).images.size()-1).image=xmlPath;
            baseplates.get(i).images.get(baseplates.get(i).images.size()-1).rect= new RectF(0,0,1,1);


            //color

            for(CXEFcpXmlCGObject object:reader.titleInfos){

                // Colour is unpacked with red in the lowest byte, then green, then blue: 0x336699
                // gives r 0x99, g 0x66, b 0x33. Alpha is set to 255 whatever the higher bits hold.
                int r=(int)(object.color&0xffL);
                int g=(int)((object.color>>8)&0xffL);
                int b=(int)((object.color>>16)&0xffL);
                long color=object.color;
                baseplates.get(i).texts.add(new CXEBasePlateText());
                int index=baseplates.get(i).texts.size()-1;
                baseplates.get(i).texts.get(index).textColor= Color.argb(255,r,g,b);
                baseplates.get(i).texts.get(index).fontName=object.fontName;
                baseplates.get(i).texts.get(index).rotation=object.roate;

                // Both frames are scaled to pixels by the video size before dividing. At 1920
                // wide, with both x offsets 0, image left 0.1 and right 0.9 give imageX 192 and
                // width 1536. Text left 0.3 and right 0.5 give textX 576 and width 384. The result
                // is left (576-192)/1536 = 0.25 and right 0.5. A zero image size gives Infinity or
                // NaN, not an exception.
                float imageWidth=(reader.imageInfo.right-reader.imageInfo.left)*reader.videoFormat.width;
                float imageHeight=(reader.imageInfo.bottom-reader.imageInfo.top)*reader.videoFormat.height;
                float imageX=(reader.imageInfo.x+reader.imageInfo.left)*reader.videoFormat.width;
                float imageY=(reader.imageInfo.y+reader.imageInfo.top)*reader.videoFormat.height;
                float textWidth=(object.right-object.left)*reader.videoFormat.width;
                float textHeight=(object.bottom-object.top)*reader.videoFormat.height;
                float textX=(object.x+object.left)*reader.videoFormat.width;
                float textY=(object.y+object.top)*reader.videoFormat.height;

                // text rect relative to the image rect
                float left=(textX-imageX)/imageWidth;
                float top=(textY-imageY)/imageHeight;
                float right=left+textWidth/imageWidth;
                float bottom=top+textHeight/imageHeight;

                baseplates.get(i).texts.get(index).rect= new RectF(left,top,right,bottom);

            }

        }

    }

    /**
     * An out-of-range index gives a new blank item rather than null.
     */
    public CXEBaseTemplateItem plateItem(int index, CXEBaseTemplateItemType type){
        ArrayList<CXEBaseTemplateItem> arr=items(type);
        if(index<0 || index>=arr.size()){

            return new CXEBaseTemplateItem();
        }
        return arr.get(index);
    }

    /**
     * Builds folder plus image file name; Unknown matches no case and returns an empty path.
     */
    public String getPath(int index,CXEBaseTemplateItemType type){
        ArrayList<CXEBaseTemplateItem> arr=items(type);
        if(index<0 || index>=arr.size()){
            return "";
        }
        String path="";
        switch (type){

            case News:
                path=newsPath+imageName(index,type);
                break;
            case Educations:
                path=educationPath+imageName(index,type);
                break;
            case Joys:
                path=joysPath+imageName(index,type);
                break;
            // Outside Chinese locales the watermark at index+1 in the category is used. imageName
            // returns an empty name when that index is past the end, which leaves only the folder
            // path.
            case Watermark:
                if(isZh()){
                    path=watermarkPath+imageName(index,type);
                }else {
                    path=watermarkPath+imageName(index+1,type);
                }

                break;
        }
        return path;
    }

    /**
     * Opens the category's indexed PNG, decodes it into a Bitmap and closes the stream. An
     * out-of-range index returns null. Open failures are printed and leave the stream null, and
     * Unknown opens nothing.
     */
    public Bitmap image(int index, CXEBaseTemplateItemType type){
        ArrayList<CXEBaseTemplateItem> arr=items(type);
        if(index<0 || index>=arr.size()){

            return null;
        }
        InputStream inputStream=null;
        try {

            switch (type){

                case News:
                    inputStream=context.getResources().getAssets().open(newsPath+imageName(index,type));
                    break;
                case Educations:
                    inputStream=context.getResources().getAssets().open(educationPath+imageName(index,type));
                    break;
                case Joys:
                    inputStream=context.getResources().getAssets().open(joysPath+imageName(index,type));
                    break;
                case Watermark:
                    if(isZh()){
                        inputStream=context.getResources().getAssets().open(watermarkPath+imageName(index,type));
                    }else {
                        inputStream=context.getResources().getAssets().open(watermarkPath+imageName(index+1,type));
                    }

                    break;
            }

        }catch (IOException e){
            e.printStackTrace();
        }
        Bitmap bitmap=null;
        bitmap=BitmapFactory.decodeStream(inputStream);
        if(inputStream!=null){
            try {
                inputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return bitmap;



    }

    /**
     * Reads the first locale-list entry on API 24 and up, and the default locale before that. Any
     * language code containing "zh" counts.
     */
    private boolean isZh(){
        Locale locale;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            LocaleList localeList=LocaleList.getDefault();
            locale=localeList.get(0);
        }else {
            locale=Locale.getDefault();
        }

        String lang = locale.getLanguage();
        if (lang != null && lang.contains("zh")) {
            return true;
        }
        return false;
    }

    /**
     * Opens by name without checking the catalogue. Outside Chinese locales a watermark name gains
     * an _en suffix, so "logo" opens logo_en.png; the index-based variant picks the next index
     * instead.
     */
    public Bitmap image(String nameStr,CXEBaseTemplateItemType type){
        InputStream inputStream=null;
        try {
            String imageName=imageName(nameStr);

            switch (type){

                case News:
                    inputStream=context.getResources().getAssets().open(newsPath+imageName);
                    break;
                case Educations:
                    inputStream=context.getResources().getAssets().open(educationPath+imageName);
                    break;
                case Joys:
                    inputStream=context.getResources().getAssets().open(joysPath+imageName);
                    break;
                case Watermark:
                    if(isZh()){
                        inputStream=context.getResources().getAssets().open(watermarkPath+imageName);
                    }else {
                        inputStream=context.getResources().getAssets().open(watermarkPath+nameStr+"_en"+imageExtention);
                    }
                    break;
            }


        }catch (IOException e){
            e.printStackTrace();
        }
        Bitmap bitmap=null;
        bitmap=BitmapFactory.decodeStream(inputStream);
        if(inputStream!=null){
            try {
                inputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Uses the category of the first plate with this name. Plates left Unknown open no stream, and
     * unmatched names return null.
     */
    public Bitmap image(String name){
        for(CXEBaseTemplateItem item:baseplates){
            if(item.name.equals(name)){
                return image(name,item.type);
            }
        }

        return null;
    }

    /**
     * Unknown returns the backing list itself, so changes to it alter the catalogue; other types
     * get a fresh filtered copy.
     */
    public  ArrayList<CXEBaseTemplateItem> items(CXEBaseTemplateItemType type){
        if(type==CXEBaseTemplateItemType.Unknown){
            return baseplates;
        }
        ArrayList<CXEBaseTemplateItem> arr=new ArrayList<>();
        for(CXEBaseTemplateItem baseTemplateItem:baseplates){
            if(baseTemplateItem.type==type){
                arr.add(baseTemplateItem);
            }

        }
        return arr;
    }

    /**
     * The name of the plate's first image slot plus .png, or an empty string when the index is out
     * of range.
     */
    public String imageName(int index,CXEBaseTemplateItemType type){

        ArrayList<CXEBaseTemplateItem> arr=items(type);
        if(index<0 || index>=arr.size()){

            return "";
        }
        return arr.get(index).images.get(0).image+imageExtention;
    }

    public String imageName(String nameStr){

        return nameStr+imageExtention;
    }


    /**
     * Counts matches without building a list; the result equals items(type).size().
     */
    public int itemsCount(CXEBaseTemplateItemType type){
        if(type==CXEBaseTemplateItemType.Unknown){
            return baseplates.size();
        }
        int n=0;
        for(CXEBaseTemplateItem baseTemplateItem:baseplates){
            if(baseTemplateItem.type==type){
                n++;
            }
        }
        return n;
    }

    /**
     * Indexes the full list across all categories, unlike the typed methods, and returns the plate
     * name with .png, or an empty string when out of range.
     */
    public String fileName(int index){
        if(index<0 || index>=baseplates.size()){

            return "";
        }
        return new String(baseplates.get(index).name +imageExtention);
    }


}
