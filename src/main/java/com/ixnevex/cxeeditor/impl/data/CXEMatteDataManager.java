/*
 * Builds the list of matte entries from the bundled JSON asset "matte/infos.json" once, when the
 * manager is constructed. Only entries whose "valid" field equals 1 are kept, in JSON order. For
 * each kept entry the matching PNG asset is copied to a file path from CXEPath if that file does
 * not exist yet. The model's imagename is then replaced by that file path, while imageKey keeps
 * the bare name. getIndex searches by that file path, and bitmapByIcon decodes straight from the
 * assets using a bare name.
 */
package com.ixnevex.cxeeditor.impl.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnevex.cxeutility.source.CXEPath;
import com.ixnevex.cxeutility.source.Json.CXEJson;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one parsed matte list for the life of the object; nothing reloads it after construction.
 */
public class CXEMatteDataManager {
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static CXEMatteDataManager instance;
    private Context context;
    /**
     * Filled only by readyParseList; stays empty if the asset cannot be opened or parsed.
     */
    private List<CXEMatteModel> matteModelList = new ArrayList<>();

    public CXEMatteDataManager(Context context) {
        this.context = context;
        // Parsing and the file copies run here, synchronously, so constructing the manager may do
        // disk I/O.
        readyParseList();
    }

    /**
     * The context passed on later calls is ignored once an instance exists; the first caller's
     * context is kept.
     */
    public static CXEMatteDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new CXEMatteDataManager(context);
        }
        return instance;
    }

    /**
     * Loads the asset JSON and turns each valid "mattas" child into a CXEMatteModel with imagename
     * rewritten to its on-disk path.
     */
    private void readyParseList() {
        CXEJson jsondata = new CXEJson();
        CXEJsonNode root = jsondata.node();

        // Cleared first so a second call does not append duplicates.
        matteModelList.clear();
        boolean parse;
        try {
            InputStream inputStream = context.getResources().getAssets().open("matte/infos.json");
            parse = jsondata.loadFromInputstream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (!parse) {
            return;
        }
        // The root node is taken before loading, and its children are read after
        // loadFromInputstream succeeds.
        List<CXEJsonNode> list = root.children("mattas");
        for (CXEJsonNode item : list) {
            // A missing "valid" field defaults to 0, so that entry is skipped; only the exact
            // value 1 is accepted.
            int valid = item.value("valid", 0);
            if (valid != 1) {
                continue;
            }
            CXEMatteModel model = new CXEMatteModel();
            String identifier = item.value("id", "");
            model.identifier = identifier;
            String name = item.value("name", "");
            model.name = name;
            String imagename = item.value("imagename", "");
            model.imagename = imagename;
            // imageKey keeps the bare name because imagename is overwritten with a full path
            // below; CXEMatteModel.getNameResId matches on imageKey.
            model.imageKey = imagename;
            String sampleimagename = item.value("sampleimagename", "");
            model.sampleimagename = sampleimagename;

            // 判断文件是否存在，不存在就拷贝文件到工程目录
            if (!model.imagename.isEmpty()) {
                String mattePath = this.pathByIcon(model.imagename);

                File matteFile = new File(mattePath);
                // The copy happens only when the file is missing, so an existing file is reused as
                // is. Example: imagename "heart" copies asset "matte/heart.png" to
                // pathByIcon("heart").
                if (!matteFile.exists()) {
                    wirteInputStreamToFile(this.inputStreamByIcon(model.imagename), this.pathByIcon(model.imagename));
                }
            }
            // Runs even for an empty imagename, which yields mattePathWithName(".png").
            model.imagename = this.pathByIcon(model.imagename);

            this.matteModelList.add(model);
        }
    }

    /**
     * Copies the stream to path in 1024-byte chunks after deleting any existing file. If anything
     * fails, including a null inputStream (read throws), the finally block removes the partial
     * file.
     */
    private void wirteInputStreamToFile(InputStream inputStream, String path) {
        OutputStream fileOutputStream = null;
        boolean copied = false;
        try {
            int len;
            byte[] bytes = new byte[1024];
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file);

            while ((len = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
            }
            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();
            // Set only after the loop, flush and both closes succeed; any earlier exception leaves
            // it false.
            copied = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
            // Removes whatever was written when the copy did not complete.
            if (!copied) {
                new File(path).delete();
            }
        }
    }

    /**
     * Closes and only logs an IOException; a null argument is a no-op.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field itself, so changes made by a caller affect the manager's list.
     */
    public List<CXEMatteModel> getMatteModelList() {
        return matteModelList;
    }

    /**
     * Opens "matte/<iconName>.png" from the assets; returns null if it cannot be opened.
     */
    private InputStream inputStreamByIcon(String iconName) {
        try {
            return context.getResources().getAssets().open("matte/" + iconName + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares path against each model's imagename, which holds the full file path after parsing.
     * Returns the first matching position, or -1. An empty list returns 0.
     */
    public int getIndex(String path) {
        int count = 0;
        if (this.matteModelList == null || this.matteModelList.size() == 0) {
            return 0;
        } else {
            count = this.matteModelList.size();
        }

        for (int i = 0; i < count; i++) {
            CXEMatteModel model = this.matteModelList.get(i);
            if (model.imagename.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decodes from the asset, not the copied file. Returns null when the asset is missing, and
     * closes the stream in every case.
     */
    public Bitmap bitmapByIcon(String iconName) {
        InputStream inputStream = inputStreamByIcon(iconName);
        if (inputStream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Appends ".png" and asks CXEPath for the matte file path; it is the same path used for
     * copying and for imagename.
     */
    public String pathByIcon(String iconName) {
        return CXEPath.getInstance().mattePathWithName(iconName + ".png");
    }

    /**
     * True only for index 0, whatever the list holds.
     */
    public boolean isNoneKeyByIndex(int index) {
        if (index == 0) {
            return true;
        }

        return false;
    }

    /**
     * Fixed key string, independent of the loaded list.
     */
    public String mattaKey() {
        return "Inner.Stencil";
    }

}
