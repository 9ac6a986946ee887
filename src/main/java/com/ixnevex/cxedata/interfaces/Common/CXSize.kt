/*
 * Views a CXPoint as a size: width and height read and write x and y directly.
 */
package com.ixnevex.cxedata.interfaces.Common

open class CXSize : CXPoint {
    var width:Float
    get() = super.x
        set(value) {super.x = value}
    var height:Float
        get() = super.y
        set(value) {super.y = value}

    constructor(width:Float, height:Float) : super(width, height)
    constructor(pt:CXPoint):this(pt.x, pt.y)
}
