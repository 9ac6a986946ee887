/*
 * Builds one in-memory catalogue of animation assets from five asset folders and opens their image
 * files as streams. The constructor lists each folder once and records every PNG base name with
 * its category. All later lookups filter that one list, so an item's position within its category
 * is the index that callers pass around. A file is opened by joining the category folder, the base
 * name and either the PNG or GIF extension. Failures come back as null, an empty string, a blank
 * item or -1 rather than as exceptions.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CXEAnimation {

    private final String imageExtensionPng = ".png";
    private final String imageExtensionGif = ".gif";

    private String animationLovePath = "animation/love/";
    private String animationBlazePath = "animation/blaze/";
    private String animationColdplayPath = "animation/coldplay/";
    private String animationFireworksPath = "animation/fireworks/";
    private String animationStikerPath = "animation/sticker/";

    private Context context=null;
    /**
     * Every registered item in load order: love, blaze, coldplay, fireworks, then sticker.
     * Category indices follow this order.
     */
    private ArrayList<CXEAnimationItem> listGifs=new ArrayList<>();


    /**
     * Only PNG entries register, matched ignoring case, with the name taken before the last dot:
     * "heart.png" becomes "heart". Nothing here checks that a GIF of the same base name exists.
     */
    private void loadItems(String[] items,CXEAnimationType type) {

        for(String item:items){
            int index = item.lastIndexOf(".");
            String extension = item.substring(index);
            if(extension.equalsIgnoreCase(imageExtensionPng)){
                String name = item.substring(0,index);
                listGifs.add(new CXEAnimationItem());
                listGifs.get(listGifs.size()-1).name=name;
                listGifs.get(listGifs.size()-1).type=type;
            }


        }

    }

    /**
     * All five listings share one try block, so an IOException from one listing skips every folder
     * after it and keeps the items already added.
     */
    private CXEAnimation(Context ctx){
        context=ctx;
        try {
            loadItems(context.getResources().getAssets().list("animation/love"),CXEAnimationType.Love);
            loadItems(context.getResources().getAssets().list("animation/blaze"),CXEAnimationType.Blaze);
            loadItems(context.getResources().getAssets().list("animation/coldplay"),CXEAnimationType.Coldplay);
            loadItems(context.getResources().getAssets().list("animation/fireworks"),CXEAnimationType.Fireworks);
            loadItems(context.getResources().getAssets().list("animation/sticker"),CXEAnimationType.Sticker);


        }catch (IOException e){
            e.printStackTrace();
        }
    }

    private static CXEAnimation instance=null;
    /**
     * The catalogue is built on the first call only; contexts passed later are ignored.
     */
    public static CXEAnimation getInstance(Context ctx){
        if(instance==null){
            instance=new CXEAnimation(ctx);
        }
        return instance;
    }

    /**
     * The index is resolved within the given category through imageName, so index 2 with Love
     * opens the third love item. Unknown passes the range check against the full list but matches
     * no case, so it returns null. IOExceptions are printed and null is returned. The caller must
     * close the stream.
     */
    public InputStream imageStream(int index, CXEAnimationType type,boolean isgif){

        ArrayList<CXEAnimationItem> arr=items(type);
        if(index<0 || index>=arr.size()){

            return null;
        }
        InputStream inputStream=null;
        try {

            switch (type) {
                case Love:
                    inputStream = context.getResources().getAssets().open(animationLovePath + imageName(index, type,isgif));
                    break;

                case Blaze:
                    inputStream = context.getResources().getAssets().open(animationBlazePath + imageName(index, type,isgif));
                    break;
                case Coldplay:
                    inputStream = context.getResources().getAssets().open(animationColdplayPath + imageName(index, type,isgif));
                    break;
                case Fireworks:
                    inputStream = context.getResources().getAssets().open(animationFireworksPath + imageName(index, type,isgif));
                    break;
                case Sticker:
                    inputStream = context.getResources().getAssets().open(animationStikerPath + imageName(index, type,isgif));
                    break;
            }

        }catch (IOException e){
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Opens by name without checking the catalogue; Unknown yields null.
     */
    public InputStream imageStream(String nameStr, CXEAnimationType type,boolean isgif){
        InputStream inputStream=null;
        try {
            String imageName=imageName(nameStr,isgif);

            switch (type) {
                case Love:
                    inputStream = context.getResources().getAssets().open(animationLovePath + imageName);
                    break;

                case Blaze:
                    inputStream = context.getResources().getAssets().open(animationBlazePath + imageName);
                    break;
                case Coldplay:
                    inputStream = context.getResources().getAssets().open(animationColdplayPath + imageName);
                    break;
                case Fireworks:
                    inputStream = context.getResources().getAssets().open(animationFireworksPath + imageName);
                    break;
                case Sticker:
                    inputStream = context.getResources().getAssets().open(animationStikerPath + imageName);
                    break;
            }

        }catch (IOException e){
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Uses the category of the first item with this name, so a name present in several folders
     * resolves to the earliest loaded one. Unregistered names give null.
     */
    public InputStream imageStream(String name,boolean isgif){
        for(CXEAnimationItem item:listGifs){
            if(item.name.equals(name)){
                return imageStream(name,item.type,isgif);
            }
        }

        return null;
    }

    /**
     * An out-of-range index gives a new blank Unknown item, not null.
     */
    public CXEAnimationItem plateItem(int index, CXEAnimationType type){
        ArrayList<CXEAnimationItem> arr=items(type);
        if(index<0 || index>=arr.size()){

            return new CXEAnimationItem();
        }
        return arr.get(index);
    }

    /**
     * Unknown returns the backing list itself, so changes to it alter the catalogue; other types
     * get a fresh filtered copy.
     */
    public  ArrayList<CXEAnimationItem> items(CXEAnimationType type){
        if(type==CXEAnimationType.Unknown){
            return listGifs;
        }
        ArrayList<CXEAnimationItem> arr=new ArrayList<>();
        for(CXEAnimationItem baseTemplateItem:listGifs){
            if(baseTemplateItem.type==type){
                arr.add(baseTemplateItem);
            }

        }
        return arr;
    }



    /**
     * An out-of-range index gives an empty string.
     */
    public String imageName(int index,CXEAnimationType type,boolean isgif){

        ArrayList<CXEAnimationItem> arr=items(type);
        if(index<0 || index>=arr.size()){

            return "";
        }

        if(isgif){
            return arr.get(index).name+imageExtensionGif;
        }else {
            return arr.get(index).name+imageExtensionPng;
        }
    }

    public String imageName(String nameStr,boolean isgif){

        if(isgif){
            return nameStr+imageExtensionGif;
        }else {
            return nameStr+imageExtensionPng;
        }
    }


    /**
     * Counts matches without building a list; the result equals items(type).size().
     */
    public int itemsCount(CXEAnimationType type){
        if(type==CXEAnimationType.Unknown){
            return listGifs.size();
        }
        int n=0;
        for(CXEAnimationItem animationItem:listGifs){
            if(animationItem.type==type){
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the position of the first item with this name within its own category list, which is
     * the index imageStream(int, ...) expects, or -1 when no item has the name.
     */
    public int index(String name){
        for(CXEAnimationItem item:listGifs){
            if(item.name.equals(name)){
                return items(item.type).indexOf(item);
            }
        }
        return -1;
    }

}
