/*
 * Builds and hands out the app's storage directory paths, mostly under the internal files
 * directory, creating folders as they are asked for. builder must run first, because getInstance
 * returns the single shared instance that builder creates. Most accessors take their parent
 * accessor's path, add one segment and pass the result through createPath, so a call such as
 * cgTempleteTexture() creates ccdata, templete, cg and texture in that order. The *Appending and
 * *PathWithName methods, recordAudioInfo, downloadMediaFile and saveMediaPath only build strings
 * and create nothing themselves.
 */
package com.ixnevex.cxeutility.source;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class CXEPath {

    private static CXEPath mTheInstance = null;
    private static Context mContext = null;


    /**
     * Replaces the stored context on every call, but creates the instance only on the first call,
     * so later calls change the base directory that docment() returns.
     */
    public static void builder(Context context) {
        mContext = context;
        if (null == mTheInstance)
            mTheInstance = new CXEPath();
    }

    /**
     * Returns null until builder has been called, and getJsonURL relies on it being set.
     */
    public static CXEPath getInstance() {
        return mTheInstance;
    }

    /**
     * Returns the given path unchanged whether or not mkdirs succeeded, so callers cannot tell
     * from the result that the directory exists.
     */
    private static String createPath(String path) {
        File fPath = new File(path);
        if (fPath.exists() == false) {
            fPath.mkdirs();
        }
        return path;
    }

    public String docment() {
        // Without a context the base falls back to the external storage root, so every derived
        // path moves there too.
        if (null == mContext)
            return Environment.getExternalStorageDirectory().getPath();
        File file = mContext.getFilesDir();
        if (!file.exists()) {
            boolean bool = file.mkdirs();
            if (!bool) {
                // A failed mkdirs is only logged, and the path is still returned.
                Log.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
            }
        }
        return file.getPath();
    }

    public String docmentAppending(String str) {
        return docment() + "/" + str;
    }

    /**
     * Returns the external storage root directly and does not create anything.
     */
    public String temp() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }


    /// Service Data
    public String data() {
        return  createPath(docment() + "/ccdata");
    }

    public String dataAppending(String str) {
        return data() + "/" + str;
    }
    public String tlData() {
        return createPath(data() + "/timeline");
    }

    public String templete() {
        return createPath(data() + "/templete");
    }

    public String projectFile() {
        return createPath(data() + "/projectFile");
    }


    public String downloadMediaFile() {
        // saveMediaPath already ends in "/", so this gives ".../ixnevex_cc/download/" and neither
        // folder is created.
        return saveMediaPath() + "download/";
    }

    public String cgTemplete() {
        return createPath(templete() + "/cg");
    }
    public String cgTempleteBasePlate() {
        return createPath(cgTemplete() + "/baseplates");
    }
    public String cgTempleteTexture() {
        return createPath(cgTemplete() + "/texture");
    }


    public String effectTemplete() {
        return createPath(templete() + "/effect");
    }
    public String sysEffectTemplete() {
        return createPath(effectTemplete() + "/system");
    }
    public String downloadEffectTemplete() {
        return createPath(effectTemplete() + "/download");
    }




    public String backgroundMusic() {
        return createPath(templete() + "/backgroundmusic");
    }

    public String templateMusic() {
        return createPath(templete() + "/templateMusic");
    }

    public String preparedMusic() {
        return createPath(templete() + "/preparedmusic");
    }


    public String recordAudio() {
        return createPath(data() + "/recordAudio");
    }
    public String animation() {
        return createPath(data() + "/animation");
    }
    public String recordAudioInfo() {
        // Unlike its neighbours this is not passed through createPath, so only ccdata is created,
        // not recordAudioInfo.
        return data() + "/recordAudioInfo";
    }

    public String matteInfo() {
        return createPath(templete() + "/matte");
    }

    public String titlesInfo() {
        return createPath(templete() + "/titles");
    }

    public String trailerInfo() {
        return createPath(templete() + "/trailer");
    }

    public String mattePathWithName(String name) {
        return matteInfo()+ "/" + name;
    }

    public String titlesPathWithName(String name) {
        return titlesInfo() + "/" + name;
    }

    public String trailerPathWithName(String name) {
        return trailerInfo() + "/" + name;
    }

    public URL path2Url(String path)
    {
        URL url = null;
        try {
            url = new URL("file://"+path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    static public URL getJsonURL(String which) {
        // For which = "main" this gives <files>/ccdata/timeline/main.json, creating the timeline
        // folder if it is missing.
        String path = String.format("%s/%s.json", getInstance().tlData(), which);
        return getInstance().path2Url(path);
    }



    //DCIM 文件夹的父文件夹下的 ixnevex_cc 目录
    static public String saveMediaPath(){
        String DCIMpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // Strips the last segment and appends ixnevex_cc: "/storage/emulated/0/DCIM" gives
        // "/storage/emulated/0/ixnevex_cc/".
        String DCIMpath2 = DCIMpath.substring(0,DCIMpath.lastIndexOf("/"));
        // Only the string is built; the folder is not created here.
        return DCIMpath2 + "/ixnevex_cc/";
    }

}
