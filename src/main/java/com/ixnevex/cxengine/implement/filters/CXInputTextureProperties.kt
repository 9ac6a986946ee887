/*
 * Carries one input texture for a filter: its GL id, its target type (GL_TEXTURE_2D unless a
 * constructor sets another) and optional texture coordinates. Constructor overloads cover each
 * combination of these.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.GLES30

import java.nio.FloatBuffer

class CXInputTextureProperties {
    var texture_id: Int
    var texture_type = GLES30.GL_TEXTURE_2D
    var textureCoordinates: FloatBuffer? = null

    constructor(tex_id: Int) {
        texture_id = tex_id
    }

    constructor(texture_type: Int, tex_id: Int) {
        this.texture_type = texture_type
        texture_id = tex_id
    }

    constructor(texture_type: Int, tex_id: Int, textureCoordinates: FloatBuffer?) {
        this.texture_type = texture_type
        texture_id = tex_id
        this.textureCoordinates = textureCoordinates
    }

    constructor(texture_type: Int, tex_id: Int, textureCoordinates: FloatArray) {
        this.texture_type = texture_type
        texture_id = tex_id
        // FloatBuffer.wrap shares the array rather than copying it, so later writes to the array
        // show up in these coordinates.
        this@CXInputTextureProperties.textureCoordinates = FloatBuffer.wrap(textureCoordinates)
    }

    constructor(tex_id: Int, textureCoordinates: FloatBuffer?) {
        texture_id = tex_id
        this.textureCoordinates = textureCoordinates
    }

    constructor(textureCoordinates: FloatBuffer, tex_id: Int) {
        texture_id = tex_id
        this.textureCoordinates = textureCoordinates
    }
}
