package com.ixnevex.cxeeditor.impl;

// CXEUndoRedoNotifyEngineType.java - RedoUndo通知引擎类型
enum CXEUndoRedoNotifyEngineType
{
    // 更新类型: 只更新时间线 不寻址定位播放
    Update,
    // 寻址类型: 更新时间线 且 寻址到量化对应的时间定位
    Seek,
}
