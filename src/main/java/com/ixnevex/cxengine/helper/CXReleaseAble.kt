/*
 * Single release hook, called by the context helper after its action.
 */
package com.ixnevex.cxengine.helper

interface CXReleaseAble {
    fun release()
}
