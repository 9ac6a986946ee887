/*
 * Contract for objects that render a CXFramebuffer and release their resources.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxengine.implement.render.CXFramebuffer

interface CXTarget {
    fun release() : Unit

    fun render(framebuffer: CXFramebuffer) : Unit
}
