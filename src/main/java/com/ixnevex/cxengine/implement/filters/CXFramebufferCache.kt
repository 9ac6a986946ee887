/*
 * Hands out CXFramebuffer objects from two CXBufferCache pools, a main one and a small-frame one.
 * It passes NV12, YUV420-planar and YUV422-planar requests on to the cache that each of those
 * classes keeps in its companion. Callers get a buffer from a malloc variant and return it with
 * the free call for the same pool. The sized variants call init_framebuffer with null data before
 * returning the buffer. context runs that get, size, use and return sequence around a lambda.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxengine.helper.CXBufferCache
import com.ixnevex.cxengine.implement.render.CXFramebuffer

object CXFramebufferCache {

    val frameBufferCache = CXBufferCache<CXFramebuffer>(20) { CXFramebuffer() }
    val smallFrameBufferCache = CXBufferCache<CXFramebuffer>(20) { CXFramebuffer() }

    /**
     * The framebuffer is sized before operate runs and goes back to frameBufferCache right after
     * it returns, so operate must not keep the reference.
     */
    fun context(width: Int, height: Int, operate: (CXFramebuffer) -> Unit) {
        val frameBuffer = CXFramebufferCache.malloc().apply {
            init_framebuffer(null, width, height)
        }
        operate.invoke(frameBuffer)
        CXFramebufferCache.free(frameBuffer)
    }

    fun malloc(): CXFramebuffer {
        return frameBufferCache.malloc()
    }

    /**
     * mallocAction runs on the buffer before it is returned, so the caller can set it up in place.
     */
    fun malloc(mallocAction: (CXFramebuffer) -> Unit): CXFramebuffer {
        return frameBufferCache.malloc().also {
            mallocAction.invoke(it)
        }
    }

    fun malloc(width: Int, height: Int): CXFramebuffer {
        return frameBufferCache.malloc().apply {
            init_framebuffer(null, width, height)
        }
    }

    fun free(frameBuffer: CXFramebuffer?) {
        frameBufferCache.free(frameBuffer)
    }

    /**
     * The buffer comes from smallFrameBufferCache, so release it through freeSmallFrame and not
     * through free.
     */
    fun mallocSmallFrame(width: Int, height: Int): CXFramebuffer {
        return smallFrameBufferCache.malloc().also { frameBuffer ->
            frameBuffer.init_framebuffer(null, width, height)
        }
    }

    fun mallocSmallFrame(): CXFramebuffer {
        return smallFrameBufferCache.malloc()
    }

    fun freeSmallFrame(frameBuffer: CXFramebuffer?) {
        smallFrameBufferCache.free(frameBuffer)
    }

    fun mallocNV12(width: Int, height: Int): CXFramebufferNV12 {
        return CXFramebufferNV12.cache.malloc()
    }

    fun freeNV12(frameBuffer: CXFramebufferNV12) {
        CXFramebufferNV12.cache.free(frameBuffer)
    }

    fun mallocYuv420p(width: Int, height: Int): CXFramebufferYuv420Planar {
        return CXFramebufferYuv420Planar.cache.malloc()
    }

    fun freeYuv420p(frameBuffer: CXFramebufferYuv420Planar) {
        CXFramebufferYuv420Planar.cache.free(frameBuffer)
    }

    fun mallocYuv422p(mallocAction: (CXFramebufferYuv422Planar) -> Unit): CXFramebufferYuv422Planar {
        return CXFramebufferYuv422Planar.cache.malloc().also {
            mallocAction.invoke(it)
        }
    }

    fun mallocYuv422p(width: Int, height: Int): CXFramebufferYuv422Planar {
        return CXFramebufferYuv422Planar.cache.malloc()
    }

    fun freeYuv422p(frameBuffer: CXFramebufferYuv422Planar) {
        CXFramebufferYuv422Planar.cache.free(frameBuffer)
    }

}
