/*
 * Reads a video's width, height and display aspect ratio through MediaMetadataRetriever and caches
 * the result per file path in a static map. getRetrieverModel checks the cache first and validates
 * the path only on a miss, so each file is measured once and later changes to it are not picked
 * up. Paths that fail validation return null and are not cached.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;

/**
 * 通过系统方法 获取视频的“播放比例”（母版）
 */
public class CXEMediaMetadataRetrieverUtils {
    private static CXEMediaMetadataRetrieverUtils instance;
    private static MediaMetadataRetriever metadataRetriever;
    private static HashMap<String, CXEMetadataRetrieverModel> hashMap;

    private CXEMediaMetadataRetrieverUtils() {
    }

    /**
     * A non-static inner class, so each instance is created through an outer instance.
     */
    public class CXEMetadataRetrieverModel {
        private double height;
        private double width;
        private double ratio;
        private String url;

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public double getWidth() {
            return width;
        }

        public void setWidth(double width) {
            this.width = width;
        }

        public double getRatio() {
            return ratio;
        }

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static CXEMediaMetadataRetrieverUtils instance() {
        if (instance == null)
            instance = new CXEMediaMetadataRetrieverUtils();
        return instance;
    }

    public CXEMetadataRetrieverModel getRetrieverModel(String filePath) {
        if (hashMap == null) hashMap = new HashMap<>();
        // The cache is checked before validation, but invalid paths are never stored, so they
        // reach the checks below on every call.
        if (hashMap.containsKey(filePath)) {
            return hashMap.get(filePath);
        } else {
            if (filePath == null || filePath.length() == 0)
                return null;
            File file = new File(filePath);
            if (!file.exists())
                return null;
            // Files shorter than 10 bytes are rejected like missing ones.
            if (file.length() < 10)
                return null;
            CXEMetadataRetrieverModel model = getModel(filePath);
            hashMap.put(filePath, model);
            return model;
        }
    }

    private CXEMetadataRetrieverModel getModel(String filePath) {
        CXEMetadataRetrieverModel model = new CXEMetadataRetrieverModel();
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
        metadataRetriever.setDataSource(filePath);
        // Each metadata value must be present and numeric. A file without a video track makes a
        // parse throw, the exception reaches the caller, and nothing is cached.
        double rotation = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        double height = Double.parseDouble(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        double width = Double.parseDouble(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        double ratio;
        // The ratio is displayed width over height: a 1920x1080 stream at rotation 0 gives about
        // 1.78, and at rotation 90 it gives 1080/1920 = 0.5625.
        if (rotation == 0 || rotation == 180) ratio = width / height;
        else ratio = height / width;
        model.setHeight(height);
        model.setWidth(width);
        model.setRatio(ratio);
        return model;
        } finally {
            try {
                // Releases the native retriever whether or not reading succeeded, and ignores
                // errors from release.
                metadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
