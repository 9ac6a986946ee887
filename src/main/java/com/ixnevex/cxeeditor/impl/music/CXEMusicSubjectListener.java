package com.ixnevex.cxeeditor.impl.music;

/**
 * Row callbacks to the view. itemClicked, add and ivPlayClicked receive indexes from
 * indexByIdentify, where -1 means no match.
 */
public interface CXEMusicSubjectListener {
    /**
     * 条目被点击
     *
     * @param position
     */
    void itemClicked(int position);

    /**
     * 条目被删除
     *
     * @param position
     */
    void remove(int position);

    /**
     * 音乐主题重命名
     *
     * @param name
     * @param position
     */
    void reName(String name, int position);

    /**
     * 添加音乐主题
     *
     * @param position
     */
    void add(int position, double start);

    /**
     * 根据身份标识查找index
     *
     * @param identify
     */
    int indexByIdentify(String identify);

    /**
     * 播放按钮被点击
     * @param audioPosition
     * @param isPlayLive
     */
    void ivPlayClicked(int audioPosition, boolean isPlayLive);
}
