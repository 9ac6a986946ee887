package com.ixnevex.cxengine.implement.filters

/**
 * Four floats; as a colour x, y, z, w are red, green, blue, alpha.
 */
open class Tuple4(var x: Float = 0.0f, var y: Float = 0.0f, var z: Float = 0.0f, var w: Float = 0.0f) {

    val red: Float
        get() = x
    val green: Float
        get() = y
    val blue: Float
        get() = z
    val alpha: Float
        get() = w
}
