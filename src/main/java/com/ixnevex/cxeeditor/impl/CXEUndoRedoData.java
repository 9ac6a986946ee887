/*
 * Base of every undo record. It holds the operation type (Unknown by default), the weak delegate
 * that CXEUndoManager.addUndo fills in, two times, and an engine notify kind that defaults to
 * Update.
 */
package com.ixnevex.cxeeditor.impl;

import java.lang.ref.WeakReference;

abstract class CXEUndoRedoData {

    public CXEUndoRedoType             type;
    public WeakReference<CXEUndoRedoDelegate> delegate;
    public double                      time;               // 操作时间点,撤销/反撤销使用
    public double                      redoTime;
    public CXEUndoRedoNotifyEngineType notifyEngineType;

    public CXEUndoRedoData(){
        type = CXEUndoRedoType.Unknown;
        time = 0;
        redoTime = 0;
        notifyEngineType = CXEUndoRedoNotifyEngineType.Update;
    }

    public abstract void undo();
    public abstract void redo();
}
