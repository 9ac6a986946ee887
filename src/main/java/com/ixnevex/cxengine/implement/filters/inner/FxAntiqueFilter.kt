/*
 * Antique colour filter, registered under the name Antique with a factory for new instances, drawn
 * with the shared single-input vertex shader and the sepia fragment shader.
 */
package com.ixnevex.cxengine.implement.filters.inner

import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.FxInnerFilterDescription
import com.ixnevex.cxengine.implement.filters.FxShaderCode

/**
 * Old photograph: sepia tones on faded paper.
 */
class FxAntiqueFilter : CXFilter(description, FxShaderCode.vertex_shader_input, FxShaderCode.antique_fragment_shader) {
    companion object {
        val description = FxInnerFilterDescription("Antique") { FxAntiqueFilter() }
    }
}
