/*
 * Mosaic data with a tile size, circle and rectangle masks, and one simple parameter.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxMosaicDataInterface extends CXEFxObjectData,CXEFxCircleMaskInterface,CXEFxRectangleMaskInterface,CXEFxSimpleParamCtrlInterface {
    float getTileSize();
    void setTileSize(float size);
}
