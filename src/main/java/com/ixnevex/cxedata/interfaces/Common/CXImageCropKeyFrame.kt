/*
 * Pairs a progress value with a crop rectangle that defaults to the unit square.
 */
package com.ixnevex.cxedata.interfaces.Common

import android.graphics.RectF

data class CXImageCropKeyFrame(
    var progress: Double = 0.0,
    var rect: RectF = RectF(0.0f, 0.0f, 1.0f, 1.0f)
){

}
