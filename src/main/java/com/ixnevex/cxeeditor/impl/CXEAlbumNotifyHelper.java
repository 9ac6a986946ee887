/*
 * Registers finished media files with the system gallery, either by a media-scanner broadcast for
 * a path or by inserting rows into the image or video store. Every entry point first checks that
 * the file exists, and if it does not, it only logs and does nothing else. Video insertion builds
 * a common set of columns (name, size, dates, path), then adds capture time, location, duration,
 * pixel size and a MIME type picked from the suffix. Zero or negative times are replaced with the
 * current clock.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.ixnevex.cxeeditor.iface.CXELocationInfo;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 通知相册内更新视频或图片相关信息
 */
class CXEAlbumNotifyHelper {

    public static final String TAG = CXEAlbumNotifyHelper.class.getSimpleName();

    /**
     * 通知刷新文件夹
     * @param context  上下文
     * @param filePath 目标文件或文件夹
     */
    public static void notifyScanDcim(Context context, String filePath) {
        scanFile(context, filePath);
    }

    /**
     * 通知扫瞄视频文件
     * @param context   上下文
     * @param videoPath 视频文件
     */
    public static void insertVideoToMediaStore(Context context, String videoPath, long videoTime, long durationMs)  {
        // Passes zero width and height and no location, so the full overload leaves those columns
        // out; durationMs is kept only when positive.
        insertVideoToMediaStore(context, videoPath, videoTime, 0, 0, durationMs, null);
    }

    /**
     * 通知扫瞄图片文件
     * @param context   上下文
     * @param imagePath 图片文件
     */
    public static void insertImageToMediaStore(Context context, String imagePath, long imageTime) {
        insertImageToMediaStore(context, imagePath, imageTime, 0, 0);
    }

    /**
     * 扫描文件添加到相册
     * @param context  上下文
     * @param filePath 文件路径
     */
    public static void scanFile(Context context, String filePath) {
        if(!checkFile(filePath)) return;

        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * 初始化基础公共实体
     * @param filePath 生成的媒体文件路径
     * @param createTime 文件创建时间
     * @return 初始化基础公共实体
     */
    private static ContentValues initCommonContentValues(String filePath, long createTime) {
        ContentValues values = new ContentValues();
        File saveFile = new File(filePath);
        createTime = getTimeWrap(createTime);

        values.put(MediaStore.MediaColumns.TITLE, saveFile.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFile.getName());
        // The store keeps these two dates in seconds, so milliseconds are divided: 5,500 ms
        // becomes 5.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, createTime / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, createTime / 1000);
        values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
        // Size in bytes is read at the moment of insertion, so the file must already be fully
        // written.
        values.put(MediaStore.MediaColumns.SIZE, saveFile.length());

        return values;
    }

    /**
     * 插入图片到媒体库
     */
    public static void insertImageToMediaStore(Context context, String imagePath, long mediaTime, int width, int height) {
        if (checkFile(imagePath)) {
            try {
                // Adds the image through the platform helper with an empty name and no
                // description; a missing file is only printed.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, "", null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The scan broadcast for the original path is sent even if the insert above threw.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(("file://" + imagePath))));
        }
    }

    /**
     * 插入视频到媒体库
     */
    public static void insertVideoToMediaStore(Context context,
                                               String filePath, long createTime, int width, int height, long duration, CXELocationInfo locationInfo) {
        if(!checkFile(filePath)) return;

        // Resolved here as well as inside initCommonContentValues so DATE_TAKEN gets the same
        // value; a positive time passes through unchanged.
        createTime = getTimeWrap(createTime);
        ContentValues values = initCommonContentValues(filePath, createTime);

        // Unlike the added and modified dates, DATE_TAKEN stays in milliseconds.
        values.put(MediaStore.Video.Media.DATE_TAKEN, createTime);

        if(locationInfo != null) {
            values.put(MediaStore.Video.Media.LATITUDE, locationInfo.getLatitude());
            values.put(MediaStore.Video.Media.LONGITUDE, locationInfo.getLongitude());
        }
        if(duration > 0) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        }
        // Width and height use raw column names and are set only on versions after Jelly Bean and
        // only when positive; 0 leaves them out.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if(width > 0) {
                values.put("width", width);
            }

            if(height > 0) {
                values.put("height", height);
            }
        }
        // The MIME type is chosen by file suffix, e.g. "CLIP.MP4" gives video/mp4, "a.3gp" gives
        // video/3gpp, and ".mov" falls back to video/mp4.
        values.put(MediaStore.Video.Media.MIME_TYPE, getVideoMimeType(filePath));
        // The row is inserted into the external-storage video table.
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 判断文件路径是否是DCIM、Camera、相册等系统相册目录下
     * @param dir 文件夹路径
     * @return true:是系统目录, false:不是系统目录
     */
    @SuppressWarnings("unused")
    private static boolean isSystemDcim(String dir) {
        // Case-insensitive substring match, so any path containing dcim or camera anywhere counts,
        // e.g. /sdcard/MyCameraApp/x.mp4.
        return dir.toLowerCase().contains("dcim") || dir.toLowerCase().contains("camera");
    }

    /**
     * 获取图片Mime Type
     * @param filePath 图片路径
     * @return 图片Mime Type
     */
    @SuppressWarnings("unused")
    private static String getPhotoMimeType(String filePath) {
        filePath = filePath.toLowerCase();
        // Only the suffix text is checked; unknown or missing extensions fall back to image/jpeg.
        if (filePath.endsWith("jpg") || filePath.endsWith("jpeg")) {
            return "image/jpeg";
        }

        if (filePath.endsWith("png")) {
            return "image/png";
        }

        if (filePath.endsWith("gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }

    /**
     * 获取视频Mime Type
     * @param filePath 视频路径
     * @return 视频Mime Type
     */
    private static String getVideoMimeType(String filePath) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith("mp4") || filePath.endsWith("mpeg4")) {
            return "video/mp4";
        }

        if (filePath.endsWith("3gp")) {
            return "video/3gpp";
        }
        return "video/mp4";
    }

    private static long getTimeWrap(long time) {
        // Zero or negative means no time was given; the current clock in milliseconds is used
        // instead.
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * Check file exist
     * @param filePath File path
     * @return True： 存在，false：不存在
     */
    private static boolean checkFile(String filePath) {
        File file = new File(filePath);
        boolean isExist = file.exists();
        // The missing path is logged under TAG and the caller skips its work.
        if(!isExist) Log.e(TAG, "文件不存在 path = " + filePath);
        return isExist;
    }


}
