package com.ixnevex.cxeeditor.impl.music;

import java.util.ArrayList;

/**
 * Supplies and edits the list behind a chooser view. dataSource is called on a background thread.
 */
public interface CXEChoseAudioDelegate {
    /**
     * 数据源
     *
     * @return
     */
    ArrayList<CXEAudioItemModel> dataSource();

    /**
     * 删除
     *
     * @param position
     */
    void remove(int position);

    /**
     * 修改
     *
     * @param message
     */
    void reName(String message, int data);

    /**
     * 点击取消
     */
    void cancel();

    /**
     * 点击删除
     */
    void delete();

    /**
     * 点击添加
     */
    void add(int position, double start);

    /**
     * The view passes -1 on from here, and its add and click handlers ignore that value.
     */
    int indexByIdentify(String identify);
}
