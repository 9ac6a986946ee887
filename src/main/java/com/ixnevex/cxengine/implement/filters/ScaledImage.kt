/*
 * Pairs an optional bitmap with two mutable dimensions, oldWidth and oldHeight.
 */
package com.ixnevex.cxengine.implement.filters

import android.graphics.Bitmap

data class ScaledImage(var image: Bitmap?=null
        , var oldWidth:Int,var oldHeight:Int)
