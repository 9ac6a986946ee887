/*
 * Declares a callback that receives a chosen texture as an int id.
 */
package com.ixnevex.cxeeditor.impl.cgView;

interface CXETextureListener {
    void choseTexture(int pathId);
}
