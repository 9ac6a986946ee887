/*
 * Lends out reusable 16-element int arrays from a shared CXBufferCache so callers avoid
 * allocating. malloc takes one from the cache and zeroes it, and release hands it back. The cache
 * builds every array with size 16, whatever size direct construction uses.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxengine.helper.CXBufferCache
import com.ixnevex.cxengine.helper.CXReleaseAble
import com.ixnevex.cxengine.helper.CXResetAble

/**
 * cache for [IntArray] to avoid frequently allocation
 */
class CachedIntArray (size: Int) : CXResetAble, CXReleaseAble {
    private val intArray: IntArray = IntArray(size = size)
    val array: IntArray
        get() = intArray

    override fun reset() {

    }

    override fun release() {
        CachedIntArray.intArrayCache.free(this)
    }

    operator fun get(index: Int) : Int {
        return array[index]
    }

    operator fun set(index: Int, value: Int) {
        array[index] = value
    }

    companion object {
        val intArrayCache = CXBufferCache<CachedIntArray>(1) {
            CachedIntArray(16)
        }

        fun malloc() : CachedIntArray {
            val cachedIntArray = intArrayCache.malloc()
            val length = cachedIntArray.array.size
            // Zeroing here means a recycled array never carries values over from its previous
            // user.
            for (index in 0 until length) {
                cachedIntArray.array[index] = 0
            }
            return cachedIntArray
        }
    }
}
