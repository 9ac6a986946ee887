/*
 * Wraps a CXEEngineClipUpdateNotify listener in a WeakReference so that holding the wrapper does
 * not keep the listener reachable.
 */
package com.ixnevex.cxedata.source;

import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateNotify;

import java.lang.ref.WeakReference;

class WeakEngineClipUpdateNotify {
    WeakReference<CXEEngineClipUpdateNotify> value;

    WeakEngineClipUpdateNotify(CXEEngineClipUpdateNotify ref) {
        value = new WeakReference<>(ref);
    }

    WeakEngineClipUpdateNotify(WeakReference<CXEEngineClipUpdateNotify> ref) {
        value = ref;
    }

    static boolean isEqual(WeakEngineClipUpdateNotify ref1, WeakEngineClipUpdateNotify ref2)
    {
        // Compares the WeakReference objects, not the listeners they point to. Two wrappers built
        // from the same listener with the first constructor are therefore unequal; they are equal
        // only when they share one reference object.
        return ref1.value == ref2.value;
    }
}
