/*
 * Callbacks for a keyboard toolbar: keyboard shown or hidden, text changes, and left, center and
 * right.
 */
package com.ixnevex.cxeeditor.impl.cgView;

public interface CXEKeyboardToolBarDelegate {
    void onKeyboardshow();

    void onKeyboardHide();

    void textChanged(String text);

    void left();

    void center();

    void right();
}
