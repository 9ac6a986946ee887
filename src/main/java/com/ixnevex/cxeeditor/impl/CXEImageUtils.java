package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片，bitmap等和当前项目耦合度不高的操作
 */

class CXEImageUtils {
    /**
     * save thumbnail
     * @param videoPath
     * @param kind
     * @param thumPath
     */
    public static void saveThumbnail(String videoPath, int kind, String thumPath) {
        // Nothing is written when no thumbnail can be made from the video.
        Bitmap btm = CXEImageUtils.getVideoThumbnail(videoPath, kind);
        if (btm == null) {
            return;
        }
        CXEImageUtils.saveBitmap(btm, thumPath);
    }

    /**
     * 根据path获取视频的缩略图，并进行一定比例的缩放
     *
     * @param videoPath 文件路径
     * @param kind      缩略图类型
     * @return
     */
    private static Bitmap getVideoThumbnail(String videoPath, int kind) {
        int smallWidth = 0;
        int smallHeight = 0;
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        // Each side is scaled by DEFAULT_THUMB_SCALE and truncated, so a 641x480 frame gives
        // 320x240.
        smallWidth = (int) (bitmap.getWidth() * DEFAULT_THUMB_SCALE);
        smallHeight = (int) (bitmap.getHeight() * DEFAULT_THUMB_SCALE);
        // OPTIONS_RECYCLE_INPUT recycles the full-size frame, so only the returned bitmap may be
        // used afterwards.
        return ThumbnailUtils.extractThumbnail(bitmap, smallWidth, smallHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Save the {@link Bitmap} to img. if success, return path. if failed, return nil.
     *
     * @param bit  bitmap to save
     * @param path path if success,otherwise return nil
     * @param isna whether to overwrite an existing file
     * @return if success, return path. if failed, return nil.
     */
    public static String saveBitmap(Bitmap bit, String path, Boolean isna) {
        File file = new File(path);
        // An existing file is kept and its path returned, unless isna is true; then it is deleted
        // and written again.
        if(file.exists()){
            if(!isna){
                return file.getPath();
            }
            file.delete();
        }
        try (FileOutputStream fout = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bit.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    /**
     * Save the {@link Bitmap} to img. if success, return path. if failed, return nil.
     *
     * @param bit  bitmap to save
     * @param path path if success,otherwise return nil
     * @return if success, return path. if failed, return nil.
     */
    public static String saveBitmap(Bitmap bit, String path) {
        File file = new File(path);
        // This overload never overwrites an existing file.
        if (file.exists()) {
            return file.getPath();
        }
        try (FileOutputStream fout = new FileOutputStream(file)) {
            bit.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
        } catch (IOException e) {
            return null;
        }
        // The file exists by now, so this call only returns its path.
        return CXEImageUtils.saveBitmap(bit, path, false);
    }

    /**
     * decode bitmap from file path
     * @param path
     * @return
     */
    public static Bitmap getBitmapWithPath(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(fis);
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * compute path of Thumb aparted by video
     * @param context
     * @param videoPath
     * @return
     */
    public static String getThumPath(Context context, String videoPath) {
        // The whole video path is appended, so "/a/b.mp4" gives "<cache>//a/b.mp4.png".
        return context.getCacheDir() + "/" + videoPath + ".png";
    }

    /**
     * Factor applied to each side of video thumbnails.
     */
    private static final double DEFAULT_THUMB_SCALE = 0.5; //default scale = 50%;
}
