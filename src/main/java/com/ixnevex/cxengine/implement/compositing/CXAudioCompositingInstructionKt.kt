/*
 * Converts seconds to whole microseconds, dropping any fraction; 0.5 gives 500000.
 */
package com.ixnevex.cxengine.implement.compositing

fun Double.s2us() = sec2us(this)

inline fun sec2us(value: Double) = (value * 1000 * 1000).toLong()
