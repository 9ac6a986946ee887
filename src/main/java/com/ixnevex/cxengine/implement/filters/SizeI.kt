/*
 * Immutable integer width and height with data-class value equality.
 */
package com.ixnevex.cxengine.implement.filters

data class SizeI(val width:Int, val height:Int)
