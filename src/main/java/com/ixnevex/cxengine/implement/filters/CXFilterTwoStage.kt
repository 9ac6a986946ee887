/*
 * Adds downsampling fields to CXFilter; this class only stores them and reads them nowhere.
 */
package com.ixnevex.cxengine.implement.filters

abstract class CXFilterTwoStage : CXFilter {

    var downsamplingFactor: Float? = null
    var overrideDownsamplingOptimization: Boolean = false;

    constructor(vertex_shader: String = FxShaderCode.vertex_shader_input, fragment_shader: String): super(vertex_shader, fragment_shader)

    constructor(): super()
}
