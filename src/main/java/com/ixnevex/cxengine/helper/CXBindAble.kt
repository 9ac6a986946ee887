/*
 * Bind and unbind pair that the context helpers call around an action.
 */
package com.ixnevex.cxengine.helper

interface CXBindAble {
    fun bind():Int
    fun unbind():Int
}
