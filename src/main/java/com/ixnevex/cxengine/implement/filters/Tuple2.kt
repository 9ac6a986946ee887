/*
 * Mutable pair of floats that Size builds on. Its arithmetic operators work per component and
 * return a new Tuple2, leaving both operands unchanged. The Int, Long and Double constructors
 * convert to Float, and their second component defaults to zero.
 */
package com.ixnevex.cxengine.implement.filters

open class Tuple2(var x: Float = 0.0f, var y: Float = 0.0f) {


    constructor(x:Int, y:Int = 0):this(x.toFloat(),y.toFloat())
    constructor(x:Long, y:Long = 0L):this(x.toFloat(),y.toFloat())
    /**
     * Long and Double values narrow to Float, so large or very precise inputs lose digits.
     */
    constructor(x:Double, y:Double = 0.0):this(x.toFloat(),y.toFloat())


    open operator fun plus( src: Tuple2):Tuple2{
        val x= src.x+x;
        val y=src.y+y;
        return Tuple2(x,y);
    }

    open operator fun minus( src: Tuple2): Tuple2 {
        val x = this.x - src.x
        val y = this.y - src.y;
        return Tuple2(x, y);
    }

    open operator fun times(src: Tuple2): Tuple2 {
        val x = this.x * src.x
        val y = this.y * src.y;

        return Tuple2(x, y);
    }

    open operator fun div(src: Tuple2): Tuple2 {
        val x = this.x / src.x
        val y = this.y / src.y;

        return Tuple2(x, y);
    }

    open operator fun times(f: Float): Tuple2 {
        return Tuple2(this.x * f, this.y * f)
    }

    open operator fun div(f: Float): Tuple2 {
        return Tuple2(this.x / f, this.y / f)
    }


    /**
     * Truncates toward zero, so -1.5f gives -1.
     */
    fun getXi(): Int {
        return x.toInt()
    }

    fun getYi(): Int {
        return y.toInt()
    }

    /**
     * zero is a single object with var fields, so assigning its x or y changes it for every caller
     * that reads Tuple2.zero.
     */
    companion object {

        // Shared instance, created once
        val zero: Tuple2 = Tuple2()
    }
}
