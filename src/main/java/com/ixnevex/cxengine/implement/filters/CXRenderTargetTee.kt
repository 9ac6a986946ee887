/*
 * Fans one framebuffer out to several targets, calling render on each in the order they were
 * added. Add, remove, render and release all lock on the tee itself. Release also releases every
 * target before dropping it.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderUtil

/**
 * 渲染三通，多输出渲染
 *
 */
class CXRenderTargetTee : CXTarget, CXRenderUtil.IXReset {
    internal val targets = ArrayList<CXTarget>()

    /**
     * The size is read under the list's own lock rather than the tee's.
     */
    val targetsCount: Int
        get() {
            var count = 0
            synchronized(targets) {
                count = targets.size
            }
            return count
        }

    override fun render(framebuffer: CXFramebuffer) {
        synchronized(this) {
            for (target in targets) {
                target.render(framebuffer)
            }
        }
    }

    fun add(target: CXTarget) {
        synchronized(this) {
            targets.add(target)
        }
    }

    fun remove(target: CXTarget) {
        synchronized(this) {
            targets.remove(target)
        }
    }

    override fun reset() {
        release()
    }

    override fun release() {
        synchronized(this) {
            for (target in targets) target.release()
            targets.clear()
        }
    }
}
