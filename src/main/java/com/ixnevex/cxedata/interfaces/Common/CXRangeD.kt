/*
 * Double-valued twin of CXRange with the same half-open [in, out) rules. All six accessors return
 * one of the same two fields, and nothing checks the order of the ends.
 */
package com.ixnevex.cxedata.interfaces.Common

class CXRangeD {
    var position_in = 0.0

    var position_out = 0.0

    fun posIn(): Double {
        return position_in
    }

    fun posOut(): Double {
        return position_out
    }

    fun trackIn(): Double {
        return position_in
    }

    fun trackOut(): Double {
        return position_out
    }

    fun trimIn(): Double {
        return position_in
    }

    fun trimOut(): Double {
        return position_out
    }

    constructor()

    constructor(rng: CXRangeD) : this(rng.position_in, rng.position_out)

    constructor(_in: Double, _out: Double) {
        position_in = _in
        position_out = _out
    }

    companion object {
        /**
         * Takes CXRange arguments, not CXRangeD, so it applies CXRange's Long start-inside-other
         * test.
         */
        fun isIntersect(A: CXRange, B: CXRange): Boolean {
            if (A.isInRange(B.trackIn())) return true
            if (B.isInRange(A.trackIn())) return true
            return false
        }
    }

    fun setRange(_in: Double, _out: Double) {
        position_in = _in
        position_out = _out
    }

    /**
     * Half-open: in [1.0,2.0) the value 2.0 is outside.
     */
    fun isInRange(pos: Double): Boolean {
        return (position_in <= pos && pos < position_out)
    }

    fun isInRange(range: CXRangeD): Boolean {
        return (range.isInRange(posIn()) && posOut() <= range.posOut())
    }

    fun duration(): Double {
        return position_out - position_in
    }

    /**
     * Unclamped fraction: pos 2.5 in [2,4) gives 0.25. Zero duration yields NaN or Infinity.
     */
    fun progress(pos: Double): Double {
        return ((pos - position_in) / (position_out - position_in))
    }
}
