/*
 * Stores shader uniform values by name and later replays them onto a CXShader. Every typed set
 * overload writes into the same HashMap, so a key keeps only its most recent value, even if the
 * new value has a different type. restoreShaderSettings walks the map and chooses the set_uniform
 * call from each value's runtime type. The replay order follows HashMap iteration, not the order
 * the values were set.
 */
package com.ixnevex.cxengine.implement.filters

import android.renderscript.Matrix3f
import android.renderscript.Matrix4f

class ShaderUniformSettings {

    /**
     * The map is typed Any, but values only enter it through the typed set overloads, so
     * restoreShaderSettings can dispatch on exactly those types.
     */
    private val uniformValues= HashMap<String,Any>()

    operator fun set(key: String, value: Int) {
        this.uniformValues[key] = value
    }

    operator fun set(key: String, value: Float) {
        this.uniformValues[key] = value
    }

    operator fun set(key: String, value: Color) {
        this.uniformValues[key] = value
    }

    operator fun set(key: String, value: Size) {
        this.uniformValues[key] = value
    }

    operator fun set(key: String, value: Tuple2) {
        this.uniformValues[key] = value
    }

    operator fun set(key: String, value: Tuple4) {
        this.uniformValues[key] = value
    }

    operator fun set(key: String, value: Matrix44) {
        this.uniformValues[key] = value
    }

    operator fun set(key: String, value: Matrix4f) {
        this.uniformValues[key] = value
    }


    operator fun set(key: String, value: Matrix33) {
        this.uniformValues[key] = value
    }

    operator fun set(key: String, value: Matrix3f) {
        this.uniformValues[key] = value
    }

    /**
     * Returns null for a key that was never set, and the caller must cast the result to the type
     * it expects.
     */
    operator fun get(key: String): Any? {
        return this.uniformValues[key]
    }

    fun restoreShaderSettings(shader: CXShader) {
        for ( (key,value) in uniformValues) {

            // Vector types are spread into separate float arguments; Color, for example, sends
            // red, green, blue and alpha. Every matrix upload passes a count of 1 with transpose
            // false.
            when (value){
                is Float -> shader.set_uniform(key,value)
                is Int -> shader.set_uniform(key,value)
                is Tuple4 -> shader.set_uniform(key,value.x,value.y,value.z,value.w)
                is Color -> shader.set_uniform(key ,value.red,value.green ,value.blue ,value.alpha)
                is Tuple2 -> shader.set_uniform(key,value.x,value.y)
                is Size -> shader.set_uniform(key ,value.width,value.height)
                is Matrix3f -> shader.set_uniform_matrix3fv(key,1,false,value.array)
                is Matrix33 -> shader.set_uniform_matrix3fv(key,1,false,value.data)
                is Matrix4f -> shader.set_uniform_matrix4fv(key,1,false,value.array)
                is Matrix44-> shader.set_uniform_matrix4fv(key,1,false,value.data)

                else -> throw AssertionError("restoreShaderSettings, wrong type")
            }

        }
    }
}
