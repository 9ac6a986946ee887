/*
 * Keeps a per-project folder of copied files under the root path from CXEPath, which is created
 * when the single instance is built. Each source file maps to root/projectName/fileName, so the
 * folders in the source path are dropped. createPeojectCopyFiles copies a list into a project.
 * changeProjectFiles brings a project folder in line with a new list by deleting unlisted files
 * and copying missing ones. deletePeojectDelFiles removes the whole folder.
 */
package com.ixnevex.cxeeditor.impl.utils;

import com.ixnevex.cxeutility.source.CXEPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CXEProjectFileUtils {

    private String projectFilePath;
    private static CXEProjectFileUtils instance;

    private CXEProjectFileUtils() {
        projectFilePath = CXEPath.getInstance().projectFile();
        //创建目录
        createProjectFile(projectFilePath);
    }

    public static CXEProjectFileUtils getInstance() {
        if (instance == null)
            instance = new CXEProjectFileUtils();
        return instance;
    }

    public String getNewFilePath(String projectName, String filePath) {
        // Only the last path segment is kept, so two sources with the same file name share one
        // target. The one copied first stays, because copyFile skips existing targets.
        return projectFilePath + "/" + projectName + "/" + getFileName(filePath);
    }

    /**
     * 根据任务名拷贝文件
     */
    public void createPeojectCopyFiles(String projectName, List<CXEProjectFileModel> list) {
        // The project folder is created even for an empty or null list.
        createProjectFile(projectFilePath + "/" + projectName);
        if (list == null || list.size() <= 0)
            return;
        for (CXEProjectFileModel model : list)
            copyFile(model.getFilePath(), getNewFilePath(projectName, model.getFilePath()));
    }

    /**
     * 根据任务名删除文件
     */
    public void deletePeojectDelFiles(String projectName) {
        deleteDirectory(projectFilePath + "/" + projectName);
    }

    public void changeProjectFiles(String projectName, List<CXEProjectFileModel> list) {
        if (projectName == null)
            return;
        // The first pass deletes top-level files whose paths are not the target of any listed
        // source; with an empty or null list, every file is deleted.
        List<String> locationList = getLocationFileList(projectFilePath + "/" + projectName);
        if (locationList != null && locationList.size() > 0)
            for (String url : locationList)
                if (!thisFileIsNeed(projectName, url, list))
                    deleteFile(url);
        if (list == null || list.size() <= 0)
            return;
        // The second pass copies the listed files; files already present are skipped by copyFile,
        // not refreshed.
        for (CXEProjectFileModel model : list)
            copyFile(model.getFilePath(), getNewFilePath(projectName, model.getFilePath()));
    }

    private boolean thisFileIsNeed(String projectName, String url, List<CXEProjectFileModel> list) {
        if (list == null || list.size() == 0) return false;
        // Uses an exact string match against the computed target path, so both must be built in
        // the same form.
        for (CXEProjectFileModel model : list)
            if (url.equals(getNewFilePath(projectName, model.getFilePath())))
                return true;
        return false;
    }

    public static class CXEProjectFileModel {
        private String filePath;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    ///
    /// 以下为本地实现区域
    ///

    private void createProjectFile(String path) {
        // mkdirs also creates any missing parent folders.
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
    }

    /**
     * @param oldPath String 源文件路径 : /storage/emulated/0/cxeditor/project/注释文件.txt
     * @param newPath String 拷贝文件路径 : /storage/emulated/0/cxeditor/projectFile/123/a/注释文件.txt
     */
    private void copyFile(String oldPath, String newPath) {
        try {
            File file = new File(newPath);
            // An existing target is never overwritten.
            if (file.exists())
                return;
            // 先建出目标路径的各级目录，再删掉末级，留下父目录
            if (!file.exists())
                file.mkdirs();
            if (file.exists())
                file.delete();
            File f = new File(oldPath);
            // A missing source is skipped silently, after the parent folders have already been
            // created.
            if (!f.exists()) return;

            try (InputStream inStream = new FileInputStream(oldPath);
                 FileOutputStream fs = new FileOutputStream(newPath)) {
                int bytesum = 0; // 已复制的总字节数
                int byteread = 0; // 读取的字节数
                // Copies in 1444-byte chunks and prints the running byte total after each chunk.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
            }
        } catch (Exception e) {
            // Removes a partial target, so the existence check above does not skip it on the next
            // attempt.
            new File(newPath).delete();
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    private boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Only regular files are deleted; folders and missing paths return false.
        if (file.isFile() && file.exists())
            return file.delete();
        return false;
    }

    private boolean deleteDirectory(String filePath) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator))
            filePath = filePath + File.separator;
        File dirFile = new File(filePath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory())
            return false;
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Recurses into subfolders and stops at the first child that cannot be deleted, leaving
        // the folder and its remaining entries in place.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        if (dirFile.delete())
            return true;
        else
            return false;
    }

    public String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            // Returns the text after the last dot, otherwise the whole name: "a.txt" gives "txt",
            // while "a" and "a." come back unchanged.
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * 获取本地文件列表
     */
    private List<String> getLocationFileList(String path) {
        List<String> arr = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) return arr;
        if (!file.isDirectory()) return arr;
        File[] files = file.listFiles();
        if (files == null) return arr;
        // Subfolders are skipped, so only files directly inside the folder are listed.
        for (File myFile : files)
            if (!myFile.isDirectory())
                arr.add(myFile.getPath());
        return arr;
    }

    private String getFileName(String filePath) {
        if (filePath == null) return filePath;
        int index = filePath.lastIndexOf("/");
        // With no slash, or only a leading one at index 0, the whole path is returned, so "/a.txt"
        // stays "/a.txt".
        return index > 0 ? filePath.substring(index + 1) : filePath;
    }

}
