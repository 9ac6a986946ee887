/*
 * Collects playable audio from the device's media store into a shared list of local items. Calling
 * getAudios with true clears that list and refills it with internal-storage tracks followed by
 * external-storage tracks. With false it returns whatever the last load left, which is empty
 * before any load. The two query methods build fresh lists on their own and rely on the context
 * stored by getInstance.
 */
package com.ixnevex.cxeeditor.impl.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 类描述：内存音频文件管理类
 **/
public class CXEAudioFileDataManager {

    private static CXEAudioFileDataManager instance;

    private ArrayList<CXEAudioItem> audioItems = new ArrayList<>();

    private Context context = null;

    /**
     * Only the context passed on the first call is kept; arguments on later calls are ignored.
     */
    public static CXEAudioFileDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new CXEAudioFileDataManager();
            instance.context = context;
        }
        return instance;
    }

    /**
     * Returns the same list object on every call, so a list a caller holds changes when a later
     * call reloads.
     */
    public ArrayList<CXEAudioItem> getAudios(boolean isNewLoad) {
        if (!isNewLoad) {
            return audioItems;
        }

        audioItems.clear();
        ArrayList<CXEAudioItem> innerAudios = getAudiosIn();
        ArrayList<CXEAudioItem> outsideAudios = getAudiosOut();

        if (innerAudios.size() > 0) {
            audioItems.addAll(innerAudios);
        }

        if (outsideAudios.size() > 0) {
            audioItems.addAll(outsideAudios);
        }

        return audioItems;
    }

    public ArrayList<CXEAudioItem> getAudiosIn() {
        System.currentTimeMillis();
        ArrayList<CXEAudioItem> itemList = new ArrayList<>();

        final String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        // Queries every column of the internal audio table, sorted by title key. A null cursor
        // yields an empty list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, sortOrder);
        if (cursor == null) {
            return itemList;
        }

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            // Keeps only the part of the title after the last slash and before the last dot, so
            // "tones/Bell.ogg" becomes "Bell".
            if (name.lastIndexOf("/") >= 0) {
                name = name.substring(name.lastIndexOf("/") + 1);
            }

            if (name.lastIndexOf(".") >= 0) {
                name = name.substring(0, name.lastIndexOf("."));
            }
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            // Rows with zero duration are skipped.
            if (0 == duration) {
                continue;
            }

            // The file path serves as both path and identifier, and the duration value is narrowed
            // to int.
            CXEAudioItem item = new CXEAudioItem(path, name, CXEAudioType.AudioLocal, true, path, (int) duration);
            itemList.add(item);
        }
        cursor.close();

        return itemList;
    }

    /**
     * Follows the same steps as getAudiosIn, applied to the external audio table.
     */
    public ArrayList<CXEAudioItem> getAudiosOut() {
        System.currentTimeMillis();
        ArrayList<CXEAudioItem> itemList = new ArrayList<>();

        final String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
        if (cursor == null) {
            return itemList;
        }

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            if (name.lastIndexOf("/") >= 0) {
                name = name.substring(name.lastIndexOf("/") + 1);
            }

            if (name.lastIndexOf(".") >= 0) {
                name = name.substring(0, name.lastIndexOf("."));
            }
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            if (0 == duration) {
                continue;
            }

            CXEAudioItem item = new CXEAudioItem(path, name, CXEAudioType.AudioLocal, true, path, (int) duration);
            itemList.add(item);
        }
        cursor.close();

        return itemList;
    }
}
