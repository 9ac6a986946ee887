/*
 * Receives the chosen trim range in seconds, or notice of cancellation.
 */
package com.ixnevex.cxeeditor.impl.view;

public interface CXEVideoTrimListener {

    public void selectedTrimVideo(double trimIn, double trimOut);
    public void cancel();

}
