/*
 * Builds and holds the list of trailer clips offered to the editor, shared through a static
 * instance until onDestroy clears it. Construction parses trailer/infos.json from the assets,
 * keeps entries whose valid field is 1 and copies each listed video to the CXEPath trailer
 * location unless a copy already exists. When CXEAppSetTools.authIsOk is set, the files of the
 * saved-media tail folder are then appended as local entries timed by MediaMetadataRetriever.
 * Callers read the list with getModelList and getIndex and load icons as asset bitmaps or trailer
 * paths.
 */
package com.ixnevex.cxeeditor.impl.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeutility.source.CXEPath;
import com.ixnevex.cxeutility.source.Json.CXEJson;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Tralier 数据管理
 */
public class CXETralierDataManager {

    /**
     * 单例象
     */
    private static CXETralierDataManager instance;
    /**
     * Tralier 数据列表
     */
    private List<CXETitlesAndTrailerModel> trailerModelList = new ArrayList<>();
    /**
     * 上下文环境
     */
    private Context context;

    /**
     * 根据上下文生成唯一对象
     *
     * @param context 上下文环境
     * @return 单例对象
     */
    public static CXETralierDataManager getInstance(Context context) {
        // Only the first call's context is kept; later calls return the existing manager until
        // onDestroy resets the field.
        if (instance == null) {
            instance = new CXETralierDataManager(context);
        }
        return instance;
    }

    /**
     * Asset entries are loaded first, after the list is cleared, and local tail files are appended
     * after them.
     */
    public CXETralierDataManager(Context context) {
        this.context = context;
        this.readyParseList();
        this.judeAuthorization();
    }

    /**
     * A later getInstance then builds a fresh manager, rereading the JSON and rescanning the tail
     * folder; lists already returned are not touched.
     */
    public void onDestroy() {
        instance = null;
    }

    /**
     * Any failure to open or parse the JSON returns early with the list left empty, because it was
     * cleared before loading.
     */
    private void readyParseList() {
        CXEJson json = new CXEJson();
        CXEJsonNode root = json.node();
        this.trailerModelList.clear();
        boolean isOk = false;
        try {
            isOk = json.loadFromInputstream(this.context.getResources().getAssets().open("trailer/infos.json"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (!isOk) {
            return;
        }
        for (CXEJsonNode node : root.children("trailer")) {

            //只显示 valid 为 1 的条目
            int titleDis = node.value("valid", 0);
            // A missing valid field defaults to 0, so only entries that set it to exactly 1 are
            // listed.
            if (titleDis != 1)
                continue;

            CXETitlesAndTrailerModel model = new CXETitlesAndTrailerModel();
            model.setIdentifier(node.value("id", ""));
            model.setName(node.value("name", ""));
            model.setImagePathName(node.value("imagename", ""));
            model.setPathName(node.value("video_name", ""));
            // Parsed from text with 1.0 when absent; non-numeric text throws
            // NumberFormatException, which leaves the constructor.
            model.setDuration(Double.parseDouble(node.value("duration", "1.0")));

            // Entries without a video name are still listed but nothing is copied; otherwise the
            // asset is copied only when the target file is absent.
            if (!model.getPathName().isEmpty()) {
                String path = this.pathVideo(model.getPathName());
                File f = new File(path);
                if (!f.exists()) {
                    copyFile(this.inputStreamVideo(model.getPathName()), this.pathVideo(model.getPathName()));
                }
            }
            this.trailerModelList.add(model);
        }
    }


    /**
     * Without authorization only asset entries exist; repeated calls append the tail folder's
     * files again, as the list is not cleared here.
     */
    public void judeAuthorization() {
        if (!CXEAppSetTools.authIsOk) {
            return;
        }
        String path = CXEPath.saveMediaPath() + "tail";
        getFileName(path);
    }

    public void getFileName(String fileAbsolutePath) {
        List<String> vecFile = new Vector<String>();
        File file = new File(fileAbsolutePath);
        if (!file.exists()) {
            file.mkdirs();

            // Only a folder created by this call gets the .nomedia marker, which tells the Android
            // media scanner to ignore it; creation errors are printed.
            String nomediadir = file.getPath() + "/.nomedia";
            File nomedia = new File(nomediadir);
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null here means the path could not be listed as a directory, and the method adds
        // nothing.
        File[] subFile = file.listFiles();
        if (subFile == null) {
            return;
        }
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件夹
            if (!subFile[iFileLength].isDirectory()) {
                String filename = subFile[iFileLength].getName();

                // Excludes the marker file by a substring test, so any name containing nomedia is
                // skipped.
                if (filename.contains("nomedia")) {
                    continue;
                }
                String time = getPlayTime(subFile[iFileLength].getPath());
                CXETitlesAndTrailerModel model = new CXETitlesAndTrailerModel();
                // Every local trailer gets this same fixed identifier, while asset entries carry
                // the id from the JSON.
                model.setIdentifier("9527");
                model.setName(filename);
                model.setLocal(true);
                model.setImagePathName(subFile[iFileLength].getPath());
                model.setPathName(subFile[iFileLength].getPath());
                // getPlayTime gives milliseconds, so dividing by 1000.0 turns 12000 into 12.0;
                // failures yield 0.0.
                model.setDuration(Double.parseDouble(getPlayTime(subFile[iFileLength].getPath())) / 1000.0);
                this.trailerModelList.add(model);
            }
        }
    }

    /**
     * Produces the millisecond duration as a string, falling back to 0 when the path is null, no
     * duration is found or an Exception occurs; the retriever is always released in finally.
     */
    private String getPlayTime(String mUri) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                if (mUri != null) {
                    HashMap<String, String> headers = null;
                    if (headers == null) {
                        headers = new HashMap<String, String>();
                        headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                    }
                    mmr.setDataSource(mUri);
                }
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长
                return duration != null ? duration : "0";
            } catch (Exception ex) {
                Log.e("TAG", "MediaMetadataRetriever exception " + ex);
            } finally {
                mmr.release();
            }
            // Reached only after the inner catch logged an Exception.
            return "0";
        } catch (Throwable t) {
            // release() 可能声明受检异常，原样抛出
            throw sneakyThrow(t);
        }
    }

    /**
     * 图标路径。
     *
     * @param identifier 图标名称
     * @return 路径
     */
    public String pathByIcon(String identifier) {
        // Adds .png to the identifier before resolving it under the trailer location.
        return CXEPath.getInstance().trailerPathWithName(identifier + ".png");
    }

    /**
     * Trailer 视频路径。
     *
     * @param identifier 视频名称
     * @return 路径
     */
    public String pathVideo(String identifier) {
        // The name is resolved unchanged, and readyParseList uses it both to test for and to write
        // the copied video.
        return CXEPath.getInstance().trailerPathWithName(identifier);
    }

    /**
     * 把资源写入指定文件，已存在则先删除。
     *
     * @param in   资源
     * @param path 路径
     */
    private void wirteInputStreamToFile(InputStream in, String path) {
        // Removes any existing file first, then writes the stream in 1024-byte chunks; errors are
        // printed and swallowed.
        try {
            //创建输出流，输出到文件
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            OutputStream out = new FileOutputStream(file);
            int len = -1;
            byte[] bs = new byte[1024];
            while ((len = in.read(bs)) != -1) {
                out.write(bs, 0, len);
            }
            out.flush();
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取model列表。
     *
     * @return model列表
     */
    public List<CXETitlesAndTrailerModel> getModelList() {
        // The returned list is the manager's own list, so caller changes are shared.
        return this.trailerModelList;
    }

    /**
     * 图标资源。
     *
     * @param identifier 图标名称
     * @return 资源
     */
    private InputStream inputStreamByIcon(String identifier) {
        InputStream ins = null;
        try {
            // Null when the asset is absent; bitmapByIcon then returns null.
            ins = this.context.getResources().getAssets().open("trailer/" + identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ins;
    }

    /**
     * 视频资源。
     *
     * @param identifier 视频名称
     * @return 视频资源
     */
    private InputStream inputStreamVideo(String identifier) {
        InputStream ins = null;
        try {
            ins = this.context.getResources().getAssets().open("trailer/" + identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ins;
    }

    /**
     * 按名称查找model条目下标。
     *
     * @param identifier 名称
     * @return 下标，列表为空时为0，找不到时为-1
     */
    public int getIndex(String identifier) {
        // An empty list gives 0 while a miss in a filled list gives -1, so callers must treat both
        // results.
        if (this.trailerModelList == null || this.trailerModelList.size() == 0) {
            return 0;
        }
        int size = this.trailerModelList.size();
        for (int i = 0; i < size; i++) {
            CXETitlesAndTrailerModel data = this.trailerModelList.get(i);
            if (data.getName().equals(identifier)) {
                // Matches on the name field, which for local entries is the file name.
                return i;
            }
        }
        return -1;
    }

    /**
     * 把流写入自己的目录
     *
     * @param in   资源
     * @param dest 目标路径
     */
    public void copyFile(InputStream in, String dest) {
        // A null stream returns before dest is opened, so no empty file is created for a missing
        // asset.
        if (in == null) {
            return;
        }
        FileOutputStream out = null;
        // Set only after every byte has been written and flushed; the finally block deletes dest
        // while it is still false.
        boolean done = false;
        try {
            // The destination is created or truncated, then filled in 1024-byte chunks. Errors are
            // printed and swallowed, and a partial copy is deleted.
            out = new FileOutputStream(new File(dest));
            int len = -1;
            byte[] bs = new byte[1024];
            while ((len = in.read(bs)) != -1) {
                out.write(bs, 0, len);
            }
            out.flush();
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on success and failure alike; out is null when opening dest
            // failed.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!done) {
                new File(dest).delete();
            }
        }
    }

    /**
     * 图标资源。
     *
     * @param identifier 图标名称
     * @return 资源
     */
    public Bitmap bitmapByIcon(String identifier) {
        // Opens trailer/ plus the identifier as given; decodeStream returns null for undecodable
        // data, and the stream is closed in finally.
        InputStream ins = this.inputStreamByIcon(identifier);
        if (ins == null)
            return null;
        try {
            return BitmapFactory.decodeStream(ins);
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Type erasure makes the cast a no-op, so t is rethrown unchanged; inferring T as
        // RuntimeException at the call site lets checked exceptions escape undeclared.
        throw (T) t;
    }

}
