/*
 * Keeps a bounded undo/redo history of CXEUndoRedoData records in two stacks. initialization must
 * run first, because it creates the stacks and wraps the delegate that addUndo copies into each
 * record. undo and redo move one record between the stacks and then run it.
 */
package com.ixnevex.cxeeditor.impl;

import java.lang.ref.WeakReference;
import java.util.Stack;

class CXEUndoManager {
    private int                          levelsOfUndo;

    private String                       undoAction;

    private String                       redoAction;

    private Stack<CXEUndoRedoData>        undoStack;

    private Stack<CXEUndoRedoData>        redoStack;

    public WeakReference<CXEUndoRedoDelegate>    delegate;

    public CXEUndoManager(){
        levelsOfUndo = 50;
        undoAction = "";
        redoAction = "";
    }

    public void initialization(CXEUndoRedoDelegate delegate){
        undoStack = new Stack<>();
        redoStack = new Stack<>();
        this.delegate = new WeakReference<>(delegate);
    }

    public void uninitialization(){
        delegate = null;
        undoStack.clear();
        redoStack.clear();
    }

    public void setLevelsOfUndo(int levelsOfUndo){
        this.levelsOfUndo = levelsOfUndo;
    }

    public boolean canUndo(){
        return !undoStack.isEmpty();
    }

    public boolean canRedo(){
        return !redoStack.isEmpty();
    }

    /**
     * 保存操作的数据,用于撤销以及反撤销
     */
    public boolean addUndo(CXEUndoRedoData data){
        // Drops entries from the bottom until there is room. With the default cap of 50 and 50
        // entries, one entry is removed. A cap of 0 or less empties the stack, so only the new
        // record remains.
        while (!undoStack.isEmpty() && undoStack.size() >= levelsOfUndo) {
            // Drops the oldest entries, which sit at the bottom of the stack.
            undoStack.remove(0);
        }

        data.delegate = delegate;
        undoStack.push(data);
        // A new record makes the redo history invalid.
        redoStack.removeAllElements();

        print();

        return true;
    }

    public CXEUndoRedoData undo(){
        if(!canUndo()) return null;
        CXEUndoRedoData undo = undoStack.pop();
        // The record moves to the redo stack before it runs, so canRedo is already true during its
        // undo().
        redoStack.push(undo);
        undo.undo();

        print();

        return undo;
    }

    public CXEUndoRedoData redo(){
        if(!canRedo()) return null;
        CXEUndoRedoData redo = redoStack.pop();
        undoStack.push(redo);

        redo.redo();

        print();

        return redo;
    }

    private void print(){
        System.out.printf("undo:%d, redo:%d \n", undoStack.size(), redoStack.size());
    }
}
