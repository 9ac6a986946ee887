/*
 * Holds mutable state for compositing: weak references to the back and front framebuffers, which
 * do not keep them alive, plus the playback position, timeline duration, seek type and timeline
 * size.
 */
package com.ixnevex.cxengine.implement.compositing

import com.ixnevex.cxengine.CXEngineInterface
import com.ixnevex.cxengine.implement.filters.Tuple2
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import java.lang.ref.WeakReference

class CXCompositingContext {
    var backFrame: WeakReference<CXFramebuffer>? = null
    var frontFrame: WeakReference<CXFramebuffer>? = null
    var currentPosition: Double = 0.0
    var timelineDuration: Double = 0.0
    var currentSeekType = CXEngineInterface.SeekParam.SEEK_TYPE.seek
    var timelineSize: Tuple2 = Tuple2()
}
