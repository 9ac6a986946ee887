/*
 * Stencil effect settings: a stencil image string and whether to keep alpha.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxStencilData {
    // property
    String getStencilImage();
    void setStencilImage(String stencil);
    boolean getKeepAlpha ();
    void setKeepAlpha (boolean keepAlpha);
}
