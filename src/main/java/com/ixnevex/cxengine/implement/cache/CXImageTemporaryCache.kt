/*
 * Pools CXFramebuffers in per-name lists for the whole process: getFile takes the oldest entry
 * under a name and putFile appends one.
 */
package com.ixnevex.cxengine.implement.cache

import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

object CXImageTemporaryCache {

    val cache = hashMapOf<String, ArrayList<CXFramebuffer>>()

    fun getFile(name: String): CXFramebuffer? {
        val list = cache[name]
        list?.let {
            if (it.size > 0) return it.removeAt(0)
            return null
        } ?: return null
    }

    fun putFile(name: String, file: CXFramebuffer) {
        cache[name]?.apply {
            this.add(file)
        } ?: run {
            val list = ArrayList<CXFramebuffer>()
            list.add(file)
            cache[name] = list
        }
    }

    fun flush() {
        cache.forEach { (_, framebufferList) ->
            framebufferList.forEach {
                // The reset goes through CXRenderContext.async rather than a direct call, and the
                // list is cleared right after, without waiting for those calls.
                CXRenderContext.async {
                    it.reset()
                }
            }
            framebufferList.clear()
        }
    }
}
