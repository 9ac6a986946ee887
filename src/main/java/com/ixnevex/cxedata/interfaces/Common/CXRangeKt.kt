/*
 * Converts seconds to whole units by multiplying by one million and truncating, so 1.5 gives
 * 1500000.
 */
@file:JvmName("CXRangeKt")

package com.ixnevex.cxedata.interfaces.Common

/// 秒转微秒的二个辅助函数
fun Double.s2us(): Long {
    return sec2us(this)
}

fun sec2us(value: Double): Long {
    return (value * 1000.toLong() * 1000.toLong()).toLong()
}
