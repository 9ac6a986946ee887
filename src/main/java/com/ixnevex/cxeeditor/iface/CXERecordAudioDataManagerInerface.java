package com.ixnevex.cxeeditor.iface;

import android.content.Context;

import com.ixnevex.cxeeditor.impl.data.CXERecordAudioInfoItem;

import java.util.ArrayList;

/**
 * Index-based calls pair with getIndexByIdentifier; check for its -1 result before passing an
 * index on. Every method except count and generateAudioName may throw.
 */
public interface CXERecordAudioDataManagerInerface {
    /**
     * 得到所有录音信息
     * @return 所有录音信息
     * @throws Exception 异常
     */
    ArrayList<CXERecordAudioInfoItem> loadItems() throws Exception;

    /**
     * 添加录音信息
     * @param value 需要添加的录音信息
     * @throws Exception 异常
     */
    void add(CXERecordAudioInfoItem value) throws Exception;

    /**
     * 删除指定索引的录音信息
     * @param index 索引
     * @throws Exception 异常
     */
    void removeAtIndex(int index) throws Exception;

    /**
     * 修改指定索引的录音信息
     * @param index 索引
     * @param toValue 需要修改到的值
     * @throws Exception 异常
     */
    void reNameAtIndex(int index, String toValue) throws Exception;

    /**
     * 得到指定键值的录音信息的索引
     * @param identify 需要查找的key值
     * @return 得到指定键值录音信息的索引。-1代表没有或者出错
     * @throws Exception 异常
     */
    int getIndexByIdentifier(String identify) throws Exception;

    /**
     * 得到录音信息的个数
     * @return 录音信息的个数
     */
    int count();

    /**
     * 生产一个临时备案名称 录音名称1 录音名称2....
     * @param context 上下文对象
     * @return 临时备案名称 录音名称1 录音名称2....
     */
    String generateAudioName(Context context);
}
