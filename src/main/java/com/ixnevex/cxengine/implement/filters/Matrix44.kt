/*
 * Holds a 4x4 matrix in a FloatBuffer; the array constructor fills 64 direct, native-order bytes.
 */
package com.ixnevex.cxengine.implement.filters

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * 4x4 matrix
 */
data class Matrix44(val data: FloatBuffer) {
    constructor(data: FloatArray) : this(
            ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                // More than sixteen floats overflow the buffer, and the position is left after the
                // last float written.
                put(data)
            }
    )
}
