/*
 * Wraps one OpenGL ES 3.0 program object. The program is created when the object is constructed.
 * set_shader compiles and attaches shaders, and link marks the program usable so that bind will
 * activate it. Uniform and attribute locations are looked up by name and cached in two maps that
 * reset_shader clears, so the caches only ever describe the current link. Every uniform helper
 * goes through get_uniform_location and returns false without touching GL when the name has no
 * active location. Calls need a current GL context on the calling thread; async_reset instead
 * passes the object to CXRenderUtil.asyncReset.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.GLES30
import android.util.Log

import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderUtil

import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.util.HashMap

import junit.framework.AssertionFailedError

class CXShader : CXRenderUtil.IXReset,
    CXBindAble {
    companion object {
        private var TAG = "SHADER"

        /**
         * Runs the builder and throws AssertionFailedError carrying name when the returned shader
         * is not linked, since isvalid reports only the link state. Being inline, the lambda is
         * expanded at the call site.
         */
        inline fun crashOnShaderCompileFailure(name: String, operation: () -> CXShader): CXShader {
            var shader = operation()
            if (!shader.isvalid)
                throw AssertionFailedError(name)
            return shader
        }
    }

    /**
     * Created at construction, so a GL context must be current when a CXShader is built. A value
     * of 0 means creation failed or reset() has already deleted the program.
     */
    private var _id: Int = GLES30.glCreateProgram()

    /**
     * Written only by link() and cleared by reset_shader; bind and isvalid both read it.
     */
    private var _is_linked = false
    val isvalid: Boolean
        get() {
            return _is_linked
        }

    /**
     * Detaches shaders and clears the caches before deleting the program. Zeroing _id makes a
     * second reset skip the delete and makes bind a no-op. No new program is created, so a reset
     * object cannot be linked again.
     */
    override fun reset() {
        reset_shader()
        if (0 != _id) {
            GLES30.glDeleteProgram(this._id); CXRenderContext.GL_Error()
            _id = 0
        }
    }

    fun reset_shader() {
        // glGetAttachedShaders writes at most this many shader names; only the first element of
        // the count array receives a value.
        val maxAttached = 16
        val attachedShaderCount = IntArray(maxAttached)
        val attachedShaders = IntArray(maxAttached)

        GLES30.glGetAttachedShaders(
            _id,
            maxAttached,
            attachedShaderCount,
            0,
            attachedShaders,
            0
        )
        // Scans every slot and skips zeros, relying on IntArray starting zero-filled. Detaching
        // here is what lets GL finally free the shaders that set_shader already flagged for
        // deletion.
        for (i in 0..maxAttached - 1) {
            if (0 != attachedShaders[i]) {
                GLES30.glDetachShader(_id, attachedShaders[i])
            }
        }
        // Locations belong to one particular link, so without clearing, a relinked program would
        // be handed stale cached locations.
        _is_linked = false
        _uniform_table.clear()
        _attrib_table.clear()
    }

    fun async_reset() {
        CXRenderUtil.asyncReset(this)
    }

    fun info(): String {
        return GLES30.glGetProgramInfoLog(_id)
    }

    /**
     * Does nothing when the program is deleted or unlinked, leaving whichever program was current
     * in place. Always returns 0.
     */
    override fun bind(): Int {
        if (0 != _id && _is_linked) {
            GLES30.glUseProgram(_id)
            CXRenderContext.GL_Error()
        }
        return 0
    }

    /**
     * Clears the current program whether or not this one was the active program.
     */
    override fun unbind(): Int {
        GLES30.glUseProgram(0)
        CXRenderContext.GL_Error()
        return 0
    }

    /**
     * Compiles the source as shader_type and attaches it only when the compile status is GL_TRUE.
     * On failure it logs the info log and the full source, then returns -1 without attaching
     * anything.
     */
    fun set_shader(shader_type: Int, szSourceBuffer: String): Int {
        var ret = 0
        var shader:Int = GLES30.glCreateShader(shader_type)
        if (0 != shader) {
            var compiled = IntArray(1)
            GLES30.glShaderSource(shader, szSourceBuffer)
            CXRenderContext.GL_Error()
            GLES30.glCompileShader(shader)
            CXRenderContext.GL_Error()
            GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0)
            CXRenderContext.GL_Error()
            if (GLES30.GL_TRUE == compiled[0]) {
                GLES30.glAttachShader(_id, shader)
                CXRenderContext.GL_Error()
                ret = 0
            } else {
                var info:String = GLES30.glGetShaderInfoLog(shader)
                CXRenderContext.GL_Error()
                Log.e(
                    TAG,
                    String.format(
                        "error[CXShader] : %s(%d) %s\n",
                        Thread.currentThread().stackTrace[2].fileName,
                        Thread.currentThread().stackTrace[2].lineNumber,
                        info
                    )
                )
                Log.e(TAG, "[CXShader:" + shader_type + "]: " + szSourceBuffer)
                ret = -1
            }
            // An attached shader is only flagged for deletion and freed once it is detached or its
            // program is deleted, so this is safe after attaching. A shader that failed to compile
            // is freed right away.
            GLES30.glDeleteShader(shader)
            CXRenderContext.GL_Error()
        }
        return ret
    }

    /**
     * Order is vertex, then fragment, then link, and it returns this for chaining, for example
     * inside crashOnShaderCompileFailure. The checks use Kotlin assert, so whether a failure stops
     * here depends on assertions being enabled; isvalid remains the dependable check.
     */
    fun init_shader(vertexShaderSource: String, fragmentShaderSource: String): CXShader {
        val eVertex = set_shader(GLES30.GL_VERTEX_SHADER, vertexShaderSource)
        assert(0 == eVertex)

        val eFragment = set_shader(GLES30.GL_FRAGMENT_SHADER, fragmentShaderSource)
        assert(0 == eFragment)

        var ret = this.link()
        assert(0 == ret)

        return this
    }

    /**
     * Links only once. On an already linked program it returns 0 without relinking, so shaders
     * attached later have no effect until reset_shader clears the flag. Returns -1 when linking
     * fails.
     */
    fun link(): Int {
        if (!_is_linked) {
            var linkStatus = IntArray(1)
            GLES30.glLinkProgram(this._id)
            CXRenderContext.GL_Error()
            GLES30.glGetProgramiv(
                _id, GLES30.GL_LINK_STATUS,
                linkStatus, 0
            )
            CXRenderContext.GL_Error()
            var info:String = GLES30.glGetProgramInfoLog(_id)
            CXRenderContext.GL_Error()
            if (GLES30.GL_TRUE != linkStatus[0])
                Log.e(
                    TAG,
                    "error: [CXShader] : " + info
                )
            else if (info.length > 0)
                Log.v(
                    TAG,
                    "lined ok, [CXShader]\n" + info
                )
            else
                Log.v(TAG, "lined ok, [CXShader]")
            // This cached status is what isvalid and bind rely on afterwards.
            _is_linked = GLES30.GL_TRUE == linkStatus[0]
        }
        return if (!_is_linked) -1 else 0
    }

    /**
     * Maps a name to its location. Only non-negative locations are stored, so an unknown name
     * queries GL again on every call.
     */
    private val _uniform_table = HashMap<String, Int>()

    /**
     * Example: the first lookup of "aspectRatio" queries GL and stores, say, 3; later lookups
     * return 3 from the map without a GL call.
     */
    public fun get_uniform_location(name: String): Int {
        var ret: Int = -1
        var maybeInt = _uniform_table[name]
        if (null != maybeInt) {
            ret = maybeInt
        } else {
            ret = GLES30.glGetUniformLocation(_id, name)
            CXRenderContext.GL_Error()
            if (ret >= 0) {
                _uniform_table[name] = ret
            }
        }
        return ret
    }

    /**
     * Invokes the callback with the location only when one is found, and returns whether it ran.
     */
    fun get_uniform_location_op(name: String, uniform_setting: (location: Int) -> Unit): Boolean {
        val location = get_uniform_location(name)
        if (location >= 0) {
            uniform_setting(location)
            return true
        }
        return false
    }

    /**
     * glUniform* writes to the currently used program, so this shader must be bound first. Returns
     * true whenever the location exists, because no GL error check follows the call.
     */
    fun set_uniform(varname: String, v0: Float): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform1f(location, v0)
            ret = true
        }
        return ret
    }

    fun set_uniform(varname: String, v0: Float, v1: Float): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform2f(location, v0, v1)
            ret = true
        }
        return ret
    }

    fun set_uniform(varname: String, v0: Float, v1: Float, v2: Float): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform3f(location, v0, v1, v2)
            ret = true
        }
        return ret
    }

    fun set_uniform(varname: String, v0: Float, v1: Float, v2: Float, v3: Float): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform4f(location, v0, v1, v2, v3)
            ret = true
        }
        return ret
    }

    fun set_uniform(varname: String, v0: Int): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform1i(location, v0)
            ret = true
        }
        return ret
    }

    fun set_uniform(varname: String, v0: Int, v1: Int): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform2i(location, v0, v1)
            ret = true
        }
        return ret
    }

    fun set_uniform(varname: String, v0: Int, v1: Int, v2: Int): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform3i(location, v0, v1, v2)
            ret = true
        }
        return ret
    }

    fun set_uniform(varname: String, v0: Int, v1: Int, v2: Int, v3: Int): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform4i(location, v0, v1, v2, v3)
            ret = true
        }
        return ret
    }

    /**
     * count is the number of array elements to set; the buffer is read from its current position.
     */
    fun set_uniform1fv(varname: String, count: Int, value: FloatBuffer): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform1fv(location, count, value)
            ret = true
        }
        return ret
    }

    fun set_uniform2fv(varname: String, count: Int, value: FloatBuffer): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform2fv(location, count, value)
            ret = true
        }
        return ret
    }

    fun set_uniform3fv(varname: String, count: Int, value: FloatBuffer): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform3fv(location, count, value)
            ret = true
        }
        return ret
    }

    fun set_uniform4fv(varname: String, count: Int, value: FloatBuffer): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform4fv(location, count, value)
            ret = true
        }
        return ret
    }

    fun set_uniform1iv(varname: String, count: Int, value: IntBuffer): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform1iv(location, count, value)
            ret = true
        }
        return ret
    }

    fun set_uniform2iv(varname: String, count: Int, value: IntBuffer): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform2iv(location, count, value)
            ret = true
        }
        return ret
    }

    fun set_uniform3iv(varname: String, count: Int, value: IntBuffer): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform3iv(location, count, value)
            ret = true
        }
        return ret
    }

    fun set_uniform4iv(varname: String, count: Int, value: IntBuffer): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniform4iv(location, count, value)
            ret = true
        }
        return ret
    }

    /**
     * transpose is passed straight to GL; the buffer supplies count 2x2 matrices.
     */
    fun set_uniform_matrix2fv(
        varname: String,
        count: Int,
        transpose: Boolean,
        value: FloatBuffer
    ): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniformMatrix2fv(location, count, transpose, value)
            ret = true
        }
        return ret
    }

    fun set_uniform_matrix3fv(
        varname: String,
        count: Int,
        transpose: Boolean,
        value: FloatBuffer
    ): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniformMatrix3fv(location, count, transpose, value)
            ret = true
        }
        return ret
    }

    /**
     * The FloatArray overloads read from index 0 of the array.
     */
    fun set_uniform_matrix3fv(
        varname: String,
        count: Int,
        transpose: Boolean,
        value: FloatArray
    ): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniformMatrix3fv(location, count, transpose, value, 0)
            ret = true
        }
        return ret
    }

    fun set_uniform_matrix4fv(
        varname: String,
        count: Int,
        transpose: Boolean,
        value: FloatBuffer
    ): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniformMatrix4fv(location, count, transpose, value)
            ret = true
        }
        return ret
    }

    fun set_uniform_matrix4fv(
        varname: String,
        count: Int,
        transpose: Boolean,
        value: FloatArray
    ): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glUniformMatrix4fv(location, count, transpose, value, 0)
            ret = true
        }
        return ret
    }

    /**
     * Reads the value from program _id directly, so binding is not required. The buffer must have
     * room for every component of the uniform.
     */
    fun get_uniform(varname: String, values: FloatBuffer): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glGetUniformfv(_id, location, values)
            ret = true
        }
        return ret
    }

    fun get_uniform(varname: String, values: IntBuffer): Boolean {
        var ret = false
        var location = get_uniform_location(varname)
        if (location >= 0) {
            GLES30.glGetUniformiv(_id, location, values)
            ret = true
        }
        return ret
    }

    /**
     * Takes effect only at the next glLinkProgram. Because link runs only once, this must be
     * called before init_shader or link.
     */
    fun bind_attrib_location(index: Int, name: String) {
        GLES30.glBindAttribLocation(_id, index, name)
    }

    /**
     * Same caching rule as _uniform_table: only found locations are stored, and reset_shader
     * empties it.
     */
    private val _attrib_table = HashMap<String, Int>()
    public fun get_attrib_location(name: String): Int {
        var ret: Int = -1
        var mayBeInt = _attrib_table[name]
        if (null != mayBeInt) {
            ret = mayBeInt
        } else {
            ret = GLES30.glGetAttribLocation(_id, name)
            CXRenderContext.GL_Error()
            if (ret >= 0) {
                _attrib_table[name] = ret
            }
        }
        return ret
    }

    /**
     * Sets a constant generic attribute value on the context, not on this program, and never uses
     * _id. The value is used only while that attribute's array is disabled.
     */
    fun set_vertex_attrib(index: Int, v0: Float) {
        GLES30.glVertexAttrib1f(index, v0)
    }

    fun set_vertex_attrib(index: Int, v0: Float, v1: Float) {
        GLES30.glVertexAttrib2f(index, v0, v1)
    }

    fun set_vertex_attrib(index: Int, v0: Float, v1: Float, v2: Float) {
        GLES30.glVertexAttrib3f(index, v0, v1, v2)
    }

    fun set_vertex_attrib(index: Int, v0: Float, v1: Float, v2: Float, v3: Float) {
        GLES30.glVertexAttrib4f(index, v0, v1, v2, v3)
    }

    /**
     * The components are read from the buffer's current position.
     */
    fun set_vertex_attrib_1v(index: Int, v: FloatBuffer) {
        GLES30.glVertexAttrib1fv(index, v)
    }

    fun set_vertex_attrib_2v(index: Int, v: FloatBuffer) {
        GLES30.glVertexAttrib2fv(index, v)
    }

    fun set_vertex_attrib_3v(index: Int, v: FloatBuffer) {
        GLES30.glVertexAttrib3fv(index, v)
    }

    fun set_vertex_attrib_4v(index: Int, v: FloatBuffer) {
        GLES30.glVertexAttrib4fv(index, v)
    }
}
