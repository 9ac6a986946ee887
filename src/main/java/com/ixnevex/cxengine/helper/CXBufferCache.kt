/*
 * Bounded pool of reusable objects. malloc takes the oldest pooled object, or calls creator when
 * the pool is empty. free returns objects until maxSize are held and resets the overflow. Every
 * access to the list is synchronized on it.
 */
package com.ixnevex.cxengine.helper

import java.util.LinkedList

class CXBufferCache<T:CXResetAble>(val maxSize: Int = 3, val creator : ()->T) {
    private val frameBufferCache = LinkedList<T>()
    val maxCacheSize: Int
        get() {
            return maxSize
        }

    val cachedSize: Int
        get() {
            synchronized(frameBufferCache) {
                return frameBufferCache.size
            }
        }

    fun malloc(): T {
        synchronized(frameBufferCache) {
            return if(!frameBufferCache.isEmpty()){
                frameBufferCache.removeFirst()
            }else{
                creator()
            }
        }
    }

    /**
     * The action runs after the lock is released, on an object that is no longer in the pool.
     */
    inline fun malloc(action:(T)->Unit) : T {
        val obj = malloc()
        action(obj)
        return obj
    }

    fun free(frameBuffer: T?) {
        synchronized(frameBufferCache) {
            // Pooled objects are kept without reset, so malloc may return one in its previous
            // state. A null argument is ignored.
            if(frameBufferCache.size < maxSize && frameBuffer != null) frameBufferCache.add(frameBuffer)
            else frameBuffer?.reset()
        }
    }

    /**
     * Resets every pooled object and then empties the list; the cache stays usable and creator
     * refills it.
     */
    fun reset() {
        synchronized(frameBufferCache) {
            frameBufferCache.forEach {
                it.reset()
            }
            frameBufferCache.clear()
        }
    }
}
