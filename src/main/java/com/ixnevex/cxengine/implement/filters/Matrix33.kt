/*
 * Holds a 3x3 matrix in a FloatBuffer; the array constructor fills 36 direct, native-order bytes.
 */
package com.ixnevex.cxengine.implement.filters

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * 3x3 matrix
 */
data class Matrix33(val data: FloatBuffer) {
    constructor(data: FloatArray) : this(
            ByteBuffer.allocateDirect(36).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                // More than nine floats overflow the buffer, and the position is left after the
                // last float written.
                put(data)
            }
    )
}
