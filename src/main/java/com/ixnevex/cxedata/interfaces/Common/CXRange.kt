/*
 * Long-valued span treated as half-open [in, out). The posIn/posOut, track and trim accessors all
 * read the same two fields. No code orders or checks the ends, so in may exceed out. The companion
 * builds ranges from seconds through s2us and tests two ranges for overlap.
 */
package com.ixnevex.cxedata.interfaces.Common

/**
 * 用于 记录时间轴 [in, out] position_in --> position_out
 */
class CXRange {
    var position_in = 0L

    var position_out = 0L

    val posIn: Long
        get() = position_in

    val posOut: Long
        get() = position_out

    fun trackIn(): Long {
        return position_in
    }

    fun trackOut(): Long {
        return position_out
    }

    fun trimIn(): Long {
        return position_in
    }

    fun trimOut(): Long {
        return position_out
    }

    constructor()

    constructor(rng: CXRange) : this(rng.position_in, rng.position_out)

    constructor(_in: Long, _out: Long) {
        setRange(_in, _out)
    }

    /**
     * Truncates each Double toward zero with no unit scaling, so 1.9 becomes 1.
     */
    constructor(_in: Double, _out: Double): this(_in.toLong(), _out.toLong())

    companion object {
        fun us(posIn: Double, posOut: Double): CXRange {
            return CXRange(posIn.s2us(), posOut.s2us())
        }

        // Overlap holds when either start lies inside the other range: [0,10) and [5,20) give
        // true, but [0,10) and [10,20) give false because touching ends do not count.
        fun isIntersect(A: CXRange, B: CXRange): Boolean {
            if (A.isInRange(B.trackIn())) return true
            if (B.isInRange(A.trackIn())) return true
            return false
        }
    }

    fun setRange(_in: Double, _out: Double) {
        setRange(_in.toLong(), _out.toLong())
    }

    fun setRange(_in: Long, _out: Long) {
        position_in = _in
        position_out = _out
    }

    fun setRange(rng: CXRange) {
        position_in = rng.position_in
        position_out = rng.position_out
    }

    /**
     * The end is excluded, so in [10,20) the value 20 is out of range.
     */
    fun isInRange(pos: Long): Boolean {
        return (position_in <= pos && pos < position_out)
    }

    /**
     * True when this range lies inside the argument: [2,5) within [0,5) passes because 0<=2<5 and
     * 5<=5.
     */
    fun isInRange(range: CXRange): Boolean {
        return (range.isInRange(posIn) && posOut <= range.posOut)
    }

    fun duration(): Long {
        return position_out - position_in
    }

    /**
     * Not clamped: pos 15 in [10,20) gives 0.5, and pos 30 gives 2.0. A zero duration yields NaN
     * or Infinity.
     */
    fun progress(pos: Long): Double {
        return ((pos - position_in).toDouble() / (position_out - position_in))
    }
}
