/*
 * Two-float point with component-wise arithmetic operators; each operator returns a new CXPoint
 * and leaves both operands unchanged.
 */
package com.ixnevex.cxedata.interfaces.Common

open class CXPoint(var x: Float, var y: Float) {
    operator fun plus(src: CXPoint): CXPoint {
        return CXPoint(this.x + src.x, this.y + src.y)
    }

    operator fun minus(src: CXPoint): CXPoint {
        return CXPoint(this.x - src.x, this.y - src.y)
    }

    /**
     * Multiplies per component rather than as a dot product: (2,3)*(4,5) gives (8,15).
     */
    operator fun times(src: CXPoint): CXPoint {
        return CXPoint(this.x * src.x, this.y * src.y)
    }

    /**
     * Float division by zero does not throw; that component becomes Infinity or NaN.
     */
    operator fun div(src: CXPoint): CXPoint {
        return CXPoint(this.x / src.x, this.y / src.y)
    }

    operator fun times(src: Float): CXPoint {
        return CXPoint(this.x * src, this.y * src)
    }

    operator fun div(src: Float): CXPoint {
        return CXPoint(this.x / src, this.y / src)
    }
}
