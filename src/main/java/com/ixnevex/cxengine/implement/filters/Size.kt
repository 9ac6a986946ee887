/*
 * Treats Tuple2's x and y as width and height. It adds int-truncating accessors, an aspect ratio,
 * a reciprocal and component-wise arithmetic, and every operation returns a new Size. The Size
 * operators take a Size argument, so combining a Size with a plain Tuple2 uses Tuple2's operators
 * and gives a Tuple2.
 */
package com.ixnevex.cxengine.implement.filters

class Size(x:Float = 0f,
           y:Float = 0f) : Tuple2(x, y) {

    constructor(size:Tuple2):this(size.x,size.y)
    constructor(size:Size):this(size.width,size.height)

    /**
     * Ints are converted to floats, so Size(1920, 1080) holds 1920f and 1080f.
     */
    constructor(w:Int,h:Int):this(w.toFloat(),h.toFloat())

    var width: Float
        get() = this.x
        set(newWidth) { this.x=newWidth }

    var height: Float
        get() = this.y
        set(newHeight) { this.y=newHeight }


    /**
     * toInt truncates toward zero, so a width of 2.9f gives 2.
     */
    val width_i: Int
        get() = this.x.toInt()

    val height_i: Int
        get() = this.y.toInt()

    /**
     * A 1920 by 1080 size gives about 1.778; a height of 0 gives Infinity or NaN under float
     * division.
     */
    val aspec: Float
        get() = this.width /this.height

    val inv: Size
        get() {

            // Divides in double and then narrows to float, so Size(4f, 2f).inv is (0.25, 0.5).
            return Size((1.0 / this.width).toFloat(), (1.0 / this.height).toFloat())
        }

    operator fun plus(src: Size): Size {
        val width = src.width + this.width
        val height = src.height + this.height;

        return Size(width, height)
    }

    operator fun minus(src: Size): Size {
        val width = this.width - src.width
        val height = this.height - src.height;

        return Size(width, height)
    }

    operator fun times(src: Size): Size {
        val width = this.width * src.width
        val height = this.height * src.height;

        return Size(width, height)
    }

    operator fun div(src: Size): Size {
        val width = this.width / src.width
        val height = this.height / src.height;

        return Size(width, height)
    }

    /**
     * The override narrows the return type, so scaling a Size keeps it a Size.
     */
    override operator fun times(f: Float): Size {
        return Size(this.width * f, this.height * f)
    }

    override operator fun div(f: Float): Size {
        return Size( this.width / f, this.height / f)
    }

}
