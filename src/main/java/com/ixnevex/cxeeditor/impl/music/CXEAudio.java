/*
 * Keeps a fixed, in-memory catalogue of bundled mp3 tracks in three kinds (subject music, effects,
 * one template) and answers lookups by kind and position. Every lookup first filters the catalogue
 * through items, so an index counts only entries of the requested kind, in the order the
 * constructor added them. Display names come from string resources, on-disk paths from CXEPath
 * directories, and asset streams from the music/ asset folders. copyFile joins the last two by
 * copying an asset to its on-disk path when that file is absent. A single shared instance holds
 * the list.
 */
package com.ixnevex.cxeeditor.impl.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeutility.source.CXEPath;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 类描述：音频类
 **/
public class CXEAudio {

    /**
     * Returned by indexFromIdentify when no entry of the requested kind has the given identifier.
     */
    public static final int errorIndex = -1;

    /**
     * Created lazily by getInstance; every caller shares this one catalogue.
     */
    private static CXEAudio instance;

    /**
     * Appended after a dot to each entry name to form its file name, so "jazz" becomes "jazz.mp3".
     */
    private final String audioExtensionName = "mp3";

    private ArrayList<CXEAudioItem> audios = new ArrayList<>();

    /**
     * Asset folder prefixes end with a slash because getFileDescriptor and copyFile join them to
     * the file name without adding one.
     */
    private String audioSubjectPath = "music/subject/";    //内置背景音乐素材路径

    private String audioEffectPath = "music/effect/";      //内置音效音乐素材路径

    private String audioTemplatePath = "music/template/";  //内置模板音乐素材路径

    /**
     * Creates the instance on the first call and returns that same one on later calls.
     */
    public static CXEAudio getInstance() {
        if (instance == null) {
            instance = new CXEAudio();
        }

        return instance;
    }

    private CXEAudio() {
        // The order of these additions fixes positions within each kind, so subject entries are 0
        // to 3 (lively, passion, jazz, summer). Bundled entries are marked valid and get a fixed
        // identifier and zero duration.
        audios.add(new CXEAudioItem(itemPath("lively", CXEAudioType.MusicSubject), "lively", CXEAudioType.MusicSubject, true, "a72339e0-2427-11e7-93ae-92361f002671", 0));
        audios.add(new CXEAudioItem(itemPath("passion", CXEAudioType.MusicSubject), "passion", CXEAudioType.MusicSubject, true, "a7233f1c-2427-11e7-93ae-92361f002671", 0));
        audios.add(new CXEAudioItem(itemPath("jazz", CXEAudioType.MusicSubject), "jazz", CXEAudioType.MusicSubject, true, "a7234034-2427-11e7-93ae-92361f002671", 0));
        audios.add(new CXEAudioItem(itemPath("summer", CXEAudioType.MusicSubject), "summer", CXEAudioType.MusicSubject, true, "a723411a-2427-11e7-93ae-92361f002671", 0));

        // The ten effect entries take indices 0 to 9 among AudioEffect items, so index 2 is
        // guita1.
        audios.add(new CXEAudioItem(itemPath("electronicorgan", CXEAudioType.AudioEffect), "electronicorgan", CXEAudioType.AudioEffect, true, "AA86C215-EC93-4f37-88E5-474AA5253FDA", 0));
        audios.add(new CXEAudioItem(itemPath("environment", CXEAudioType.AudioEffect), "environment", CXEAudioType.AudioEffect, true, "607A2460-97AA-4e93-B9B1-B47FB0D05ED8", 0));
        audios.add(new CXEAudioItem(itemPath("guita1", CXEAudioType.AudioEffect), "guita1", CXEAudioType.AudioEffect, true, "E55E1F42-5FEA-4e68-9CB6-A547CCA7A61F", 0));
        audios.add(new CXEAudioItem(itemPath("guita2", CXEAudioType.AudioEffect), "guita2", CXEAudioType.AudioEffect, true, "9C50E2D8-8D58-4d96-99C9-1E99E3A68B9C", 0));
        audios.add(new CXEAudioItem(itemPath("guita3", CXEAudioType.AudioEffect), "guita3", CXEAudioType.AudioEffect, true, "807B7F4A-F8DE-429f-9F42-0EEE62BF88F3", 0));
        audios.add(new CXEAudioItem(itemPath("guita4", CXEAudioType.AudioEffect), "guita4", CXEAudioType.AudioEffect, true, "2027FECC-5063-4c60-B77B-78C2AF241DEC", 0));
        audios.add(new CXEAudioItem(itemPath("warble", CXEAudioType.AudioEffect), "warble", CXEAudioType.AudioEffect, true, "5138115F-6427-471f-A3FD-0716662D2252", 0));
        audios.add(new CXEAudioItem(itemPath("saxophone1", CXEAudioType.AudioEffect), "saxophone1", CXEAudioType.AudioEffect, true, "233EDC46-D6E9-402d-BDD9-B5D50ADFE54E", 0));
        audios.add(new CXEAudioItem(itemPath("saxophone2", CXEAudioType.AudioEffect), "saxophone2", CXEAudioType.AudioEffect, true, "66A0167A-5A80-48a2-AD5E-556D46B9F7BE", 0));
        audios.add(new CXEAudioItem(itemPath("saxophone3", CXEAudioType.AudioEffect), "saxophone3", CXEAudioType.AudioEffect, true, "C4B849C4-8758-41da-8D97-4F113842EF30", 0));

        // The single template entry is index 0 for Template.
        audios.add(new CXEAudioItem(itemPath("TLTemplate_AllowSummer", CXEAudioType.Template), "TLTemplate_AllowSummer", CXEAudioType.Template, true, "1acc7fb8-c078-11e7-abc4-cec278b6b50a", 0));
    }

    /**
     * Resolves the entry by kind and position, then maps its stored name to a localized string.
     * Any name without a branch, such as the template entry, keeps the lively string set as the
     * starting value. An out-of-range index returns an empty string without touching the context.
     */
    public String name(int index, CXEAudioType type, Context context) {
        ArrayList<CXEAudioItem> array = items(type);
        if (index < 0 || index >= array.size()) {
            return "";
        }
        CXEAudioItem item = array.get(index);

        int resourceId = R.string.lively;
        if (item.name.equals("lively")) {
            resourceId = R.string.lively;
        } else if (item.name.equals("passion")) {
            resourceId = R.string.passion;
        } else if (item.name.equals("jazz")) {
            resourceId = R.string.jazz;
        } else if (item.name.equals("summer")) {
            resourceId = R.string.summer;
        } else if (item.name.equals("electronicorgan")) {
            resourceId = R.string.organ;
        } else if (item.name.equals("environment")) {
            resourceId = R.string.environment;
        } else if (item.name.equals("guita1")) {
            resourceId = R.string.guita1;
        } else if (item.name.equals("guita2")) {
            resourceId = R.string.guita2;
        } else if (item.name.equals("guita3")) {
            resourceId = R.string.guita3;
        } else if (item.name.equals("guita4")) {
            resourceId = R.string.guita4;
        } else if (item.name.equals("warble")) {
            resourceId = R.string.warble;
        } else if (item.name.equals("saxophone1")) {
            resourceId = R.string.saxophone1;
        } else if (item.name.equals("saxophone2")) {
            resourceId = R.string.saxophone2;
        } else if (item.name.equals("saxophone3")) {
            resourceId = R.string.saxophone3;
        }
        return context.getString(resourceId);
    }

    /**
     * UnKnow returns the internal list itself, so changes made through it alter the catalogue. Any
     * other kind gets a new list holding the matching entries in catalogue order. A kind with no
     * entries, such as AudioLocal, yields an empty list.
     */
    public ArrayList<CXEAudioItem> items(CXEAudioType type) {
        if (type == CXEAudioType.UnKnow) {
            return audios;
        } else {
            ArrayList<CXEAudioItem> back = new ArrayList<>();
            for (CXEAudioItem item : audios) {
                if (item.type == type) {
                    back.add(item);
                }
            }
            return back;
        }
    }

    /**
     * For example, fileName(2, AudioEffect) filters to the effect entries and returns
     * "guita1.mp3". An index outside 0 to count-1 returns "".
     */
    public String fileName(int index, CXEAudioType type) {
        ArrayList<CXEAudioItem> array = items(type);
        if (index < 0 || index >= array.size()) {
            return "";
        }
        CXEAudioItem item = array.get(index);
        return new String(item.name + "." + audioExtensionName);
    }

    public String identify(int index, CXEAudioType type) {
        ArrayList<CXEAudioItem> array = items(type);
        if (index < 0 || index >= array.size()) {
            return "";
        }
        CXEAudioItem item = array.get(index);
        return item.identify;
    }

    /**
     * Compares identifiers with case-sensitive equals, so the argument must match the stored form
     * exactly. The returned position counts only entries of the given kind, the same numbering the
     * other lookups use.
     */
    public int indexFromIdentify(String identity, CXEAudioType type) {
        ArrayList<CXEAudioItem> array = items(type);
        for (int i = 0; i < array.size(); i++) {
            CXEAudioItem item = array.get(i);
            if (item.identify.equals(identity)) {
                return i;
            }
        }
        return errorIndex;
    }

    public int count(CXEAudioType type) {
        return items(type).size();
    }

    /**
     * Chooses the CXEPath directory by kind, falling back to the background music directory for
     * UnKnow, then appends a slash and the file name. For example, index 0 of MusicSubject gives
     * backgroundMusic() + "/lively.mp3".
     */
    public String audioPath(int index, CXEAudioType type) {
        ArrayList<CXEAudioItem> array = items(type);
        if (index < 0 || index >= array.size()) {
            return "";
        }

        String path = CXEPath.getInstance().backgroundMusic();
        if (CXEAudioType.MusicSubject == type) {
            path = CXEPath.getInstance().backgroundMusic();
        } else if (CXEAudioType.AudioEffect == type) {
            path = CXEPath.getInstance().preparedMusic();
        } else if (CXEAudioType.Template == type) {
            path = CXEPath.getInstance().templateMusic();
        }

        path += ("/" + fileName(index, type));
        return path;
    }

    /**
     * Builds the asset path from the kind's folder and the file name, such as
     * "music/effect/guita1.mp3", and opens it through the context's AssetManager. Returns null for
     * an out-of-range index or when opening throws IOException.
     */
    public AssetFileDescriptor getFileDescriptor(int index, CXEAudioType type, Context context) {
        ArrayList<CXEAudioItem> array = items(type);
        if (index < 0 || index >= array.size()) {
            return null;
        }

        String path = audioSubjectPath;
        if (CXEAudioType.MusicSubject == type) {
            path = audioSubjectPath;
        } else if (CXEAudioType.AudioEffect == type) {
            path = audioEffectPath;
        } else if (CXEAudioType.Template == type) {
            path = audioTemplatePath;
        }

        AssetFileDescriptor descriptor = null;
        try {
            descriptor = context.getResources().getAssets().openFd(path + fileName(index, type));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return descriptor;
    }

    /**
     * Skips the copy when the target file already exists, so an earlier complete copy is reused.
     */
    public void copyFile(int index, CXEAudioType type) {
        File audioFile = new File(audioPath(index, type));
        if (audioFile.exists()) {
            return;
        }

        String path = audioSubjectPath;
        if (CXEAudioType.MusicSubject == type) {
            path = audioSubjectPath;
        } else if (CXEAudioType.AudioEffect == type) {
            path = audioEffectPath;
        } else if (CXEAudioType.Template == type) {
            path = audioTemplatePath;
        }

        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            // Reads the asset through the class's resource loader under "/assets/", so no Context
            // is needed, and writes it to the same path that audioPath reports.
            inputStream = getClass().getResourceAsStream("/assets/" + path + fileName(index, type));
            fos = new FileOutputStream(new File(audioPath(index, type)));

            int len = -1;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            inputStream.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(inputStream);
            closeQuietly(fos);
            audioFile.delete();
        }
    }

    /**
     * Closes a possibly null stream and swallows IOException from close, so the cleanup in
     * copyFile does not throw.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Picks the directory the same way as audioPath, so each entry's stored path equals what
     * audioPath returns for that entry.
     */
    private String itemPath(String name, CXEAudioType type) {
        String path = CXEPath.getInstance().backgroundMusic();
        if (CXEAudioType.AudioEffect == type) {
            path = CXEPath.getInstance().preparedMusic();
        } else if (CXEAudioType.Template == type) {
            path = CXEPath.getInstance().templateMusic();
        }
        return path + "/" + name + "." + audioExtensionName;
    }
}
