/*
 * RGBA color on top of Tuple4, with x, y, z and w holding red, green, blue and alpha. The
 * three-value constructor makes an opaque color with alpha 1.0, and the companion holds shared
 * presets.
 */
package com.ixnevex.cxengine.implement.filters

open class Color : Tuple4 {

    constructor(x: Float, y: Float, z: Float, w: Float) : super(x,y,z,w)

    constructor(src: Color) : this(src as Tuple4)

    constructor(src: Tuple4) : this(src.x, src.y, src.z, src.w)

    constructor(r: Float, g: Float, b: Float) : this(r, g, b, 1.0f)

    companion object {

        val white = Color(1.0f, 1.0f, 1.0f, 1.0f)

        // black has alpha 0 while blackWithAlpha has alpha 1.
        val black = Color(0.0f, 0.0f, 0.0f, 0.0f)

        val red = Color(1.0f, 0.0f, 0.0f, 0.0f)

        val blackWithAlpha = Color(0.0f, 0.0f, 0.0f, 1.0f)

        val transparentRed = Color(1.0f, 0.0f, 0.0f, 0.0f)

        val transparentGreen = Color(0.0f, 1.0f, 0.0f, 0.0f)

        val transparentBlue = Color(0.0f, 0.0f, 1.0f, 0.0f)

        val transparent = Color(0.0f, 0.0f, 0.0f, 0.0f)
    }
}
