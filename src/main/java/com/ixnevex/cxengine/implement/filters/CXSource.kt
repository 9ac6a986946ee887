/*
 * Base for filter sources owning one CXShader; the shader-source constructor compiles, links and
 * briefly binds it, recording whether an active aspectRatio uniform exists.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxengine.helper.CXBindAble

abstract class CXSource {
    val shader : CXShader = CXShader()
    val uniformSettings = ShaderUniformSettings()
    var usesAspectRatio : Boolean = false

    constructor() {}

    constructor(vertex_shader : String = FxShaderCode.vertex_shader_input, fragment_shader: String) : this() {
        val bind: CXBindAble = this.shader.init_shader(vertex_shader, fragment_shader)
        bind.bind()
        this.usesAspectRatio = this.shader.get_uniform_location("aspectRatio") >= 0

        bind.unbind()
    }
}
