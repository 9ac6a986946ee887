/*
 * Keeps a free pool and a filled pool of CXFramebuffers, each list paired with a fair semaphore
 * whose permits track its entries, so takers wait up to a timeout (40,000 µs by default). A caller
 * takes a framebuffer with getFreeImage and hands it on with putImage. It comes back through
 * getImage and then putFreeImage. init creates the framebuffers and must run first; flush moves
 * filled ones back to free, and uninit also resets and drops them.
 */
package com.ixnevex.cxengine.implement.cache

import android.util.Log

import com.ixnevex.cxengine.implement.render.CXFramebuffer

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class CXVideoCompositingCache() {
    companion object {
        val instance = CXVideoCompositingCache()
    }

    private var MAX_AVAILABLE: Int = 8
    private val usingAvailable = Semaphore(0, true)
    private val freeAvailable = Semaphore(0, true)
    val usingFramebufferList = ArrayList<CXFramebuffer>()
    val freeFramebufferList = ArrayList<CXFramebuffer>()

    /**
     * Filled permits go to 0 and free permits to the free list's size, so each matches its list
     * even while framebuffers are still held outside the pools.
     */
    private fun resetSemaphoreState() {
        usingAvailable.drainPermits()
        freeAvailable.drainPermits()
        freeAvailable.release(freeFramebufferList.size)
    }

    public fun init(width: Int, height: Int, size: Int) {
        MAX_AVAILABLE = size
        // Creates size framebuffers, for example indices 0 to 2 for size 3; size 0 creates none,
        // leaving getFreeImage to time out.
        for (i in 0..(size-1)) {
            freeFramebufferList.add(CXFramebuffer(width, height))
        }
        resetSemaphoreState()
    }

    public fun uninit() {
        // Calls flush first so filled framebuffers are reset too; ones held by callers at this
        // moment are not.
        flush()
        freeFramebufferList.forEach { it.reset() }
        freeFramebufferList.clear()
    }

    fun getImage(microsecond: Long = 1000L * 40): CXFramebuffer? {
        if (usingAvailable.tryAcquire(microsecond, TimeUnit.MICROSECONDS)) {
            synchronized(usingFramebufferList) {
                return usingFramebufferList.removeAt(0)
            }
        }
        return null
    }

    fun putImage(framebuffer: CXFramebuffer) {
        synchronized(usingFramebufferList) {
            usingFramebufferList.add(framebuffer)
            // Released inside the lock after add, so a taker that wins the permit finds the entry.
            usingAvailable.release()
        }
    }

    fun getFreeImage(microsecond: Long = 1000L * 40): CXFramebuffer? {
        if (freeAvailable.tryAcquire(microsecond, TimeUnit.MICROSECONDS)) {
            synchronized(freeFramebufferList) {
                try {
                    return freeFramebufferList.removeAt(0)
                } catch (e: IndexOutOfBoundsException) {
                    dbgInfo("getFreeImage")
                }
                return null
            }
        }
        return null
    }

    fun putFreeImage(cxFramebuffer: CXFramebuffer?) {
        // A null argument is ignored, so a failed getFreeImage result can be passed straight back.
        cxFramebuffer?.let {
            synchronized(freeFramebufferList) {
                freeFramebufferList.add(it)
                freeAvailable.release()
            }
        }
    }

    fun flush() {
        // Locks free then using; no other method takes both.
        synchronized(freeFramebufferList) {
            synchronized(usingFramebufferList) {
                freeFramebufferList.addAll(usingFramebufferList)
                usingFramebufferList.clear()
                resetSemaphoreState()
            }
        }
        dbgInfo("flush")
    }

    @Synchronized
    fun dbgInfo(type: String) {
        Log.i("VCache", type)
        Log.i("VCache", "    usingAvailable=" + usingAvailable.availablePermits())
        Log.i("VCache", "    freeAvailable=" + freeAvailable.availablePermits())
        Log.i("VCache", "    usingFramebufferList=" + usingFramebufferList.size)
        Log.i("VCache", "    freeFramebufferList=" + freeFramebufferList.size)
    }
}
