/*
 * Loads the device's video and image entries from MediaStore into CXEMediaMatterModel lists and
 * hands them to a CXECXEMediaPickerView. getData runs the video query first, passes the result to
 * setVideolistToActivity, and then runs the image query, whose result goes to setImages2View. If
 * the video query returns no cursor, videos are not delivered but images still are. Static helpers
 * make scaled video thumbnails, write bitmaps as PNG and compute cache paths for them.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixnevex.cxeeditor.impl.data.CXEMediaMatterModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CXEMediaPickerPresenter {
    private Context context;
    private CXECXEMediaPickerView view;

    public CXEMediaPickerPresenter(Context context, CXECXEMediaPickerView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * get data
     */
    public void getData() {
        // The only entry point; images always load after videos, on the calling thread.
        getVideo();
    }

    /**
     * get Images
     */
    private void getImage() {
        List<CXEMediaMatterModel> matterList = new ArrayList<>();
        Cursor mCursor = null;
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
        };

        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Rows come back newest first by date taken. No projection is passed, so every column is
        // returned, which the lookups by column name below rely on.
        mCursor = context.getContentResolver().query(queryUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg"}, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC ");
        // A null cursor still delivers an empty list, so the view always receives the image
        // callback.
        if (mCursor == null) {
            view.setImages2View(matterList);
            return;
        }
        while (mCursor.moveToNext()) {
            // 获取图片的路径
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            CXEMediaMatterModel matterModel = new CXEMediaMatterModel();
            matterModel.setVideo(false);
            matterModel.setDisPlayName(mCursor.getString(mCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            matterModel.setImagePath(path);
            // For photos, the image path and the URL both hold the file path.
            matterModel.setUrl(path);
            matterModel.setLongitude(mCursor.getDouble(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE)));
            matterModel.setLatitude(mCursor.getDouble(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE)));
            matterModel.setLocalIdentify(mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
            matterList.add(matterModel);
        }
        mCursor.close();
        view.setImages2View(matterList);
    }

    /**
     * get video files
     */
    private void getVideo() {
        List<CXEMediaMatterModel> matterList = new ArrayList<>();
        Cursor videoCursor = null;
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.Media.LATITUDE,
                MediaStore.Video.Media.LONGITUDE,
        };
        // Results are read by fixed index, so the order of the projection array above must match
        // the reads: 1 duration, 2 path, 3 display name, 4 bucket id, 5 latitude, 6 longitude.
        // Rows come newest first by _ID.
        videoCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media._ID + " DESC ");
        if (videoCursor == null) {
            getImage();
            return;
        }
        while (videoCursor.moveToNext()) {
            CXEMediaMatterModel matterModel = new CXEMediaMatterModel();
            matterModel.setVideo(true);
            // DURATION is in milliseconds, so dividing by 1000 gives seconds; for example, 1500
            // becomes 1.5.
            matterModel.setDuration(videoCursor.getDouble(1) / 1000);   //s
            matterModel.setDisPlayName(videoCursor.getString(3));
            matterModel.setLocalIdentify(videoCursor.getString(4));
            matterModel.setUrl(videoCursor.getString(2));
            matterModel.setLongitude(videoCursor.getDouble(6));
            matterModel.setLatitude(videoCursor.getDouble(5));
            // Only clips longer than half a second are kept: 400 ms gives 0.4 and is dropped,
            // while 600 ms gives 0.6 and is kept.
            if (videoCursor.getDouble(1) / 1000 > 0.5) {
                matterList.add(matterModel);
            }
        }
        videoCursor.close();
        view.setVideolistToActivity(matterList);
        getImage();
    }

    /**
     * 根据filename获取视频的缩略图，并缩放到指定大小
     *
     * @param filepath
     */
    public static Bitmap getVideoThumbnail(String filepath, int width, int height, int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(filepath, kind);
        if (bitmap == null) {
            return null;
        }
        // OPTIONS_RECYCLE_INPUT recycles the full-size frame unless it is returned as is, so only
        // the returned bitmap may be used afterwards.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Save the {@link Bitmap} to img. if success, return path. if failed, return nil.
     *
     * @param context
     * @param bit     bitmap to save
     * @param path    path if success,otherwise return nil
     * @return if success, return path. if failed, return nil.
     */
    public static String saveBitmap(Context context, Bitmap bit, String path) {
        File file = new File(path);

        // An existing file is reported as saved without being rewritten, so whatever image is
        // already at the path is kept.
        if (file.exists()) {
            return file.getPath();
        }
        try (FileOutputStream fout = new FileOutputStream(file)) {
            // The quality value has no effect on lossless PNG.
            bit.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
        } catch (IOException e) {
            // Write failures return null, which callers must handle.
            return null;
        }
        return file.getPath();
    }

    public static String getThumPath(Context context, String name) {
        // strip a 4-character extension such as ".mp4"
        if (name != null && name.length() > 5) {
            name = name.substring(0, name.length() - 4);
        }
        return context.getCacheDir() + "/" + name + ".png";
    }
}
