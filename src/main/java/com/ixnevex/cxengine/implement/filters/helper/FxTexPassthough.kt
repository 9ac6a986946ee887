/*
 * Copies one input texture through the passthrough shader. When forceFlush is set, it blocks after
 * each render until the GPU has finished.
 */
package com.ixnevex.cxengine.implement.filters.helper

import android.opengl.GLES30

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxShaderCode

class FxTexPassthough : CXFilter(FxShaderCode.vertex_shader_input, FxShaderCode.fragment_shader_passthrough){
    init {
        // The safe calls only guard a null shader; a non-null shader that is not CXBindAble makes
        // this cast throw.
        val bindAble = shader as CXBindAble?
        bindAble?.bind()
        shader.set_uniform("inputImageTexture", 0)
        bindAble?.unbind()
    }
    /**
     * When true, postRender calls glFinish, stalling the caller until all queued GL commands are
     * complete.
     */
    var forceFlush: Boolean = false
    override fun postRender() {
        if(forceFlush) GLES30.glFinish()
    }
}
