/*
 * Reset hook; CXBufferCache calls it on overflowing and cleared pooled objects.
 */
package com.ixnevex.cxengine.helper

interface CXResetAble {
    fun reset()
}
