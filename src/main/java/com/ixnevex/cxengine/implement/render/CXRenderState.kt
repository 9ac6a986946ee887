/*
 * Holds the render position and range; renderProgress is recomputed from them on every read.
 */
package com.ixnevex.cxengine.implement.render

import com.ixnevex.cxedata.interfaces.Common.CXRange

class CXRenderState {
    var renderPos: Long = 0
    var renderRange = CXRange()

    fun init() {
        CXRenderContext.sync { }
    }

    val renderProgress: Double
        get() = this.renderRange.progress(renderPos)
}
