package com.ixnevex.cxeeditor.iface;

import android.content.Context;

/**
 * Host-implemented hook. Both paths are server-side addresses, not the local recording.
 */
public interface CXEUploadVideoListener {
    /**
     * 视频上传
     * @param videoPath 视频地址(应从后台服务器获取来的用来进行其他操作的地址，非录制或选中的本地地址)[不能为空]
     * @param posterPath 视频缩略图(应从后台服务器获取来的用来进行其他操作的地址，非录制或选中的本地地址)[可为空]
     * @param context 上下文
     */
    void uploadVideo(String videoPath, String posterPath, Context context);
}
