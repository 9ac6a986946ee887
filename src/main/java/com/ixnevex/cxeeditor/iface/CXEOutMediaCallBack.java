package com.ixnevex.cxeeditor.iface;

/**
 * Host side hands the chosen media back to the editor through this.
 */
public interface CXEOutMediaCallBack {
    /**
     * 将获取到的视频信息传入编辑器  进行编辑
     * @param checkedMediaModels 得到的多个视频的信息包装类对象
     */
    void setDataToEdit(CXECheckedMediaModel checkedMediaModels);
}
