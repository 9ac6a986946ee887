package com.ixnevex.cxeeditor.impl.bottomView;

public interface CXESubFunctionSlectListener {
    void select(int pos);
}
