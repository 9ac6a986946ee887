/*
 * Callback that opens the media preview screen at a given page index.
 */
package com.ixnevex.cxeeditor.iface;

public interface CXECheckMediaListener {
    /**
     * 跳转到预览界面
     * @param currentPage
     */
    void showCheckMediaActivity(int currentPage);
}
