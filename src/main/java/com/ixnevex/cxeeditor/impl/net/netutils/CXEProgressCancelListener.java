/*
 * Has a single abstract method, so it can be implemented with a lambda.
 */
package com.ixnevex.cxeeditor.impl.net.netutils;

/**
 * 进度条取消的回调
 */
public interface CXEProgressCancelListener {
    void onCancelProgress();
}
