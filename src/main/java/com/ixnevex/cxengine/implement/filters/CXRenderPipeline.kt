/*
 * Chains filters so that each filter's output feeds the next, then hands the final frame to a tee
 * of output targets. renderToTarget runs the chain into a target the caller supplies, borrowing
 * intermediate framebuffers from CXFramebufferCache and returning each one once the next filter
 * has read it. render wraps this by allocating its own output framebuffer, copying the frame
 * timing onto it and forwarding it to the targets. The filter list is guarded by its own lock,
 * while target edits lock the pipeline itself.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.GLES30.*

import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState
import com.ixnevex.cxengine.implement.render.CXRenderUtil
import com.ixnevex.cxengine.implement.render.IFxFilter

/**
 * 滤镜渲染链表
 * 用集合方式，将N个滤镜连接在一起，
 * 然后开始渲染滤镜链表时，会将这些滤镜的渲染管线打通在一起
 *
 */
class CXRenderPipeline() : IFxFilter, CXRenderUtil.IXReset, CXTarget {
    internal val filters = ArrayList<IFxFilter>()

    /**
     * When true, renderToTarget ends with glFinish, which blocks until GL has completed all queued
     * commands.
     */
    var forceFlush = false

    val filterCount: Int
        get() {
            var count = 0
            synchronized(filters) {
                count = filters.size
            }
            return count
        }

    constructor(forceFlush: Boolean) : this() {
        this.forceFlush = forceFlush
    }

    fun create(): CXRenderPipeline {
        return CXRenderPipeline()
    }

    override fun getDescription(): CXEFxFilterDescription? {
        return null
    }

    override fun updateRenderState(renderState: CXRenderState) {
        synchronized(filters) {
            for (filter in filters) {
                filter.updateRenderState(renderState)
            }
        }
    }

    /**
     * These count the intermediate framebuffers taken and returned during the latest
     * renderToTarget call, and are zeroed at its start.
     */
    internal var mallocCount: Int = 0
    internal var freeCount: Int = 0


    // 已经支持了这个函数，可以自由地使用和释放中间targets
    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        CXRenderContext.CheckContext()
        mallocCount = 0
        freeCount = 0
        if (framebuffers.size >= 2) {
            glFlush()
        }
        synchronized(filters) {
            if (filters.size == 1) {
                filters[0].renderToTarget(target, framebuffers)
            } else if (filters.size >= 1) {
                val newMidFramebuffer: (CXFramebuffer) -> CXFramebuffer =
                    { src ->
                        val result = CXFramebufferCache.frameBufferCache.malloc()
                        result.init_framebuffer(null, src.width, src.height)
                        ++mallocCount
                        result
                    }
                val freeMidFramebuffer: (CXFramebuffer) -> Unit = { frame ->
                    if (frame != framebuffers[0]) {
                        CXFramebufferCache.free(frame)
                        ++freeCount
                    }
                }
                //1 -> 3
                //rendertotarget1 ->rendertotarget2->rendertotarget3
                //多次渲染，多次取缓存，每个中间缓存用完即回收
                var src = newMidFramebuffer(framebuffers[0])
                filters.first().renderToTarget(src, framebuffers)
                for (i in 1..filters.size - 1) {
                    val dst = if (i == filters.size - 1) {
                        //如果是最后一个，输出给目标
                        target
                    } else {
                        //否则，新建framebufferObject
                        newMidFramebuffer(framebuffers[0])
                    }
                    filters[i].renderToTarget(dst, arrayOf(src))
                    freeMidFramebuffer(src)
                    src = dst
                }
            } else {
                // With no filters, the input is copied straight to the target through the
                // passthrough filter.
                CXRenderContext.instance().fxTexPassthough.renderToTarget(target, framebuffers)
            }
        }
        if (forceFlush) {
            glFinish()
        }
        return 0
    }

    // 渲染滤镜链表
    // 当这里使用完之后，会丢弃使用过的合并的framebuffer
    override fun render(framebuffer: CXFramebuffer) {
        CXRenderContext.CheckContext()
        if (filters.isEmpty()) {
            // With no filters, the input frame goes to the targets unchanged and no framebuffer is
            // allocated.
            targets.render(framebuffer)
        } else {
            val dst = CXFramebufferCache.frameBufferCache.malloc()
            dst.init_framebuffer(null, framebuffer.width, framebuffer.height)
            renderToTarget(dst, arrayOf(framebuffer))
            // Presentation and duration times are carried over so that targets see the source
            // frame's timing.
            dst.presentTimeUs = framebuffer.presentTimeUs
            dst.durationTimeUs = framebuffer.durationTimeUs
            targets.render(dst)
            // The output goes back to the cache right after the targets render, so targets must
            // not hold on to it past their render call.
            CXFramebufferCache.free(dst)
        }
    }

    fun addFilter(filter: IFxFilter?): CXRenderPipeline {
        synchronized(filters) {
            // Null filters are ignored, so chained calls can pass optional filters.
            if (null != filter) filters.add(filter)
        }
        return this
    }

    fun removeFilter(filter: IFxFilter): CXRenderPipeline {
        synchronized(filters) {
            filters.remove(filter)
        }
        return this
    }

    internal val targets = CXRenderTargetTee()
    fun addTarget(target: CXTarget): CXRenderPipeline {
        // Target edits lock on the pipeline rather than on the filter list.
        synchronized(this) {
            targets.add(target)
        }
        return this
    }

    fun removeTarget(target: CXTarget): CXRenderPipeline {
        synchronized(this) {
            targets.remove(target)
        }
        return this
    }

    override fun reset() {
        release()
    }

    /**
     * Every filter is reset before the list is cleared, then all targets are released; reset
     * delegates here.
     */
    override fun release() {
        synchronized(filters) {
            for (filter in filters) {
                filter.reset()
            }
            filters.clear()
            targets.release()
        }
    }

    /**
     * Unlike release, this clears the filters without resetting them, but it still releases the
     * targets.
     */
    fun dropFilters() {
        synchronized(filters) {
            filters.clear()
            targets.release()
        }
    }
}
