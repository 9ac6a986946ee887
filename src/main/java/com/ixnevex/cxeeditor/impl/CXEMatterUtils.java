/*
 * Builds a list of folders holding JPEG images from the device's MediaStore image table. Each
 * image row's parent directory is recorded once, counted by the .jpg and .jpeg files it lists, and
 * added as a CXEMatterFloder. Two empty-dir placeholder entries are then inserted at the front. A
 * single shared instance also keeps the running picture total and the folder with the most
 * pictures.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class CXEMatterUtils {
    private static CXEMatterUtils matter;
    /**
     * store image
     */
    private static List<CXEMatterFloder> mImageFloders = new ArrayList<>();
    /**
     * store folder
     */
    private static HashSet<String> mDirPaths = new HashSet<>();
    private int mPicsSize;
    private File mImgDir;
    int totalCount = 0;
    private List<String> mImgs;

    /**
     * Lazily creates the shared instance but replaces the static folder list and seen-directory
     * set on every call, so each getInstance().getImage() starts from empty collections.
     * totalCount, mPicsSize and mImgDir live on the instance and are not reset.
     */
    public static CXEMatterUtils getInstance() {
        if (matter == null) {
            matter = new CXEMatterUtils();
        }
        mImageFloders = new ArrayList<>();
        mDirPaths = new HashSet<>();
        return matter;
    }

    private CXEMatterUtils() {
    }

    public List<CXEMatterFloder> getImage(Context context) {
        ContentResolver mContentResolver = context.getContentResolver();

        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only rows with MIME type image/jpeg are returned, ordered by modification date
        // ascending, which is the SQL default for an order clause with no direction.
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg"}, MediaStore.Images.Media.DATE_MODIFIED);
        Log.e("TAG", mCursor.getCount() + "");
        String firstImage = null;
        while (mCursor.moveToNext()) {
            // 获取图片的路径
            String path = mCursor.getString(mCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));

            Log.e("TAG", path);

            // 拿到第一张图片的路径
            if (firstImage == null)
                firstImage = path;
            // 获取该图片的父路径名
            File parentFile = new File(path).getParentFile();
            if (parentFile == null)
                continue;
            String dirPath = parentFile.getAbsolutePath();
            CXEMatterFloder floder = null;
            // 利用一个HashSet防止多次扫描同一个文件夹
            if (mDirPaths.contains(dirPath)) {
                continue;
            } else {
                mDirPaths.add(dirPath);
                // 初始化imageFolder
                floder = new CXEMatterFloder();
                floder.setDir(dirPath);
                floder.setFirstImagePath(path);
            }

            String[] pictures = parentFile.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // endsWith is case-sensitive, so names ending in ".JPG" are not counted.
                    if (filename.endsWith(".jpg") || filename.endsWith(".jpeg"))
                        return true;
                    return false;
                }
            });
            // When the directory cannot be listed, the folder is dropped, but its path stays in
            // the seen set.
            if (pictures == null) {
                continue;
            }
            int picSize = pictures.length;
            totalCount += picSize;

            floder.setCount(picSize);
            mImageFloders.add(floder);

            // The strict comparison keeps the first folder found on a tie. Example: folders /a
            // with 3 and /b with 5 pictures give totalCount 8 and mImgDir /b, and the returned
            // list is [placeholder, placeholder, /a, /b].
            if (picSize > mPicsSize) {
                mPicsSize = picSize;
                mImgDir = parentFile;
            }
        }
        mCursor.close();

        // 扫描完成，辅助的HashSet也就可以释放内存了
        mDirPaths = null;
        CXEMatterFloder floder = new CXEMatterFloder();
        floder.setDir("");
        // The placeholders at indices 0 and 1 have an empty dir and the default count.
        mImageFloders.add(0, floder);

        CXEMatterFloder video = new CXEMatterFloder();
        video.setDir("");
        mImageFloders.add(1, video);
        return mImageFloders;
    }
}
