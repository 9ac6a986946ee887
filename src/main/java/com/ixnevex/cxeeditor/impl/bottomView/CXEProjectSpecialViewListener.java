/*
 * Callback pair through which a view reports being hidden or an item chosen by position.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

public interface CXEProjectSpecialViewListener {
    void hide();
    void changeSpecial(int pos);

}
