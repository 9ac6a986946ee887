/*
 * Base record that holds only the time an undo/redo operation happened, which is 0 until set.
 */
package com.ixnevex.cxeeditor.impl;

/**
 * RedoUndo基础数据类
 */
class CXEUndoRedoPreData {
    // 操作发生的时间
    double time;

    // 默认构造函数
    public CXEUndoRedoPreData() {
        super();
        time = 0;
    }
}
