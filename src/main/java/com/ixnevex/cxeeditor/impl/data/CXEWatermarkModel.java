package com.ixnevex.cxeeditor.impl.data;

/**
 * 水印模式
 */
public enum CXEWatermarkModel {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    None,    //无水印
    Always,  //始终添加
    Handle   //手动添加
}
