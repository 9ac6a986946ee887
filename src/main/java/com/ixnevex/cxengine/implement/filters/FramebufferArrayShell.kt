/*
 * Pools small lists of framebuffers so a render pass can take up to five inputs without allocating
 * a list each time. malloc takes a shell from a CXBufferCache and appends each non-null argument
 * in order. Nulls are skipped and later frames move down, so malloc(a, null, c) gives [a, c].
 * release clears the list and returns the shell to the cache, and the shell must not be used after
 * that.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxengine.helper.CXBufferCache
import com.ixnevex.cxengine.helper.CXReleaseAble
import com.ixnevex.cxengine.helper.CXResetAble
import com.ixnevex.cxengine.implement.render.CXFramebuffer

class FramebufferArrayShell : CXResetAble, CXReleaseAble {
    internal val objectArray = ArrayList<CXFramebuffer>()
    val array: ArrayList<CXFramebuffer>
        get() = objectArray

    override fun reset() {
        clear()
    }

    override fun release() {
        array.clear()
        FramebufferArrayShell.cache.free(this)
    }

    fun clear() {
        objectArray.clear()
    }

    companion object {
        val cache = CXBufferCache<FramebufferArrayShell>(2) {
            FramebufferArrayShell()
        }

        fun malloc(frame0: CXFramebuffer? = null,
                   frame1: CXFramebuffer? = null,
                   frame2: CXFramebuffer? = null,
                   frame3: CXFramebuffer? = null,
                   frame4: CXFramebuffer? = null) : FramebufferArrayShell {
            val array = FramebufferArrayShell.cache.malloc()
            if (frame0 != null) {
                array.objectArray.add(frame0)
            }
            if (frame1 != null) {
                array.objectArray.add(frame1)
            }
            if (frame2 != null) {
                array.objectArray.add(frame2)
            }
            if (frame3 != null) {
                array.objectArray.add(frame3)
            }
            if (frame4 != null) {
                array.objectArray.add(frame4)
            }
            return array
        }

        /**
         * Scoped form of malloc: the list is valid only inside action. Afterwards it is emptied
         * and the shell is returned to the cache, so action must not keep a reference to it.
         */
        fun context(frame0: CXFramebuffer? = null,
                    frame1: CXFramebuffer? = null,
                    frame2: CXFramebuffer? = null,
                    frame3: CXFramebuffer? = null,
                    frame4: CXFramebuffer? = null,
                    action: (ArrayList<CXFramebuffer>) -> Unit) {
            val framebufferArray = malloc(frame0, frame1, frame2, frame3, frame4)
            action(framebufferArray.array)
            framebufferArray.array.clear()
            framebufferArray.release()
        }
    }
}
