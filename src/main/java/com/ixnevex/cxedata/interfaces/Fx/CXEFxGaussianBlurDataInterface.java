/*
 * Gaussian blur data with a blur radius, circle and rectangle masks, and one simple parameter.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxGaussianBlurDataInterface extends CXEFxObjectData,CXEFxCircleMaskInterface,CXEFxRectangleMaskInterface,CXEFxSimpleParamCtrlInterface {
    float getBlurRadius();
    void setBlurRadius(float size);
}
