/*
 * Describes eight texture orientations, each a rotation by quarter turns with an optional mirror,
 * and turns them into eight-float texture coordinate lists of four (x, y) corner pairs. Fixed
 * full-image lists sit in a companion table indexed by each entry's value. The cropped variants
 * compute corners from an offset and size. They return the result either through directFloatArray
 * or by writing into a caller's buffer or one of sixteen pooled buffers handed out in turn under a
 * lock on the companion. Companion factory methods pick an entry from a degree count, a
 * vertical-flip flag or an EXIF orientation tag.
 */
package com.ixnevex.cxengine.implement.filters

import java.nio.FloatBuffer

import junit.framework.AssertionFailedError

/**
 * Each value is the index of the entry's full-image coordinates in rotationTexcoords, so values
 * must stay 0 to 7 in table order. All lists use the corner order of noRotation, (0,0), (1,0),
 * (0,1), (1,1), and the other entries reorder these corners.
 */
enum class Rotation(val value: Int) {
    noRotation(0),
    rotateCounterclockwise(1),
    rotateClockwise(2),
    rotate180(3),

    flipHorizontally(4),
    flipVertically(5),
    rotateClockwiseAndFlipVertically(6),
    rotateClockwiseAndFlipHorizontally(7);

    fun textureCoordinates(): FloatBuffer {
        // Returns the shared table buffer itself, the same instance on every call, so a caller
        // that writes into it changes the coordinates for all later callers.
        val buffer: FloatBuffer = rotationTexcoords[value]
        // Rewinding sets position to 0, so a read still begins at the first x even after an
        // earlier relative read moved the position.
        buffer?.rewind()
        return buffer
    }

    /**
     * True for the four entries that include a quarter turn, where width and height swap; e.g.
     * with rotateClockwise a 640x480 source maps to a 480x640 result.
     */
    fun flipsDimensions(): Boolean {
        return when (this) {
            noRotation, rotate180, flipHorizontally, flipVertically -> false
            rotateCounterclockwise, rotateClockwise, rotateClockwiseAndFlipVertically, rotateClockwiseAndFlipHorizontally -> true
        }
    }

    // this implementation will generate too many objects, its performance is not good;
    fun croppedTextureCoordinates(offsetFromOrigin: Tuple2?, cropSize: Size?): FloatBuffer {
        // tuple2=(0.0,0.0)     size=(1.0,1.0)
        val minX = offsetFromOrigin?.x ?: 0f
        // A null offset counts as (0,0) and a null size as (1,1), so with both null the result
        // equals the uncropped table entry. Example: offset (0.25, 0.1) and size (0.5, 0.8) give
        // minX 0.25, minY 0.1, maxX 0.75, maxY 0.9.
        val minY = offsetFromOrigin?.y ?: 0f
        val maxX = (offsetFromOrigin?.x ?: 0f) + (cropSize?.width ?: 1f)
        val maxY = (offsetFromOrigin?.y ?: 0f) + (cropSize?.height ?: 1f)
        val rotationTextureCoordinates = when (this) {
            // With the example crop this yields 0.25,0.1, 0.75,0.1, 0.25,0.9, 0.75,0.9, the crop
            // rectangle's corners in base order.
            noRotation -> {
                directFloatArray(minX, minY,
                        maxX, minY,
                        minX, maxY,
                        maxX, maxY)
            }

            // Each branch lists the same corners as the matching rotationTexcoords entry, with 0
            // read as min and 1 as max, so cropped and uncropped output agree for a full-size
            // crop.
            rotateCounterclockwise -> {
                directFloatArray(minX, maxY,
                        minX, minY,
                        maxX, maxY,
                        maxX, minY)
            }

            rotateClockwise -> {
                directFloatArray(maxX, minY,
                        maxX, maxY,
                        minX, minY,
                        minX, maxY)
            }

            rotate180 -> {
                directFloatArray(maxX, maxY,
                        minX, maxY,
                        maxX, minY,
                        minX, minY)
            }

            flipHorizontally -> {
                directFloatArray(maxX, minY,
                        minX, minY,
                        maxX, maxY,
                        minX, maxY)
            }

            flipVertically -> {
                directFloatArray(minX, maxY,
                        maxX, maxY,
                        minX, minY,
                        maxX, minY)
            }

            rotateClockwiseAndFlipVertically -> {
                directFloatArray(minX, minY,
                        minX, maxY,
                        maxX, minY,
                        maxX, maxY)
            }

            rotateClockwiseAndFlipHorizontally -> {
                directFloatArray(maxX, maxY,
                        maxX, minY,
                        minX, maxY,
                        minX, minY)
            }

            else -> throw AssertionFailedError("rotaion error")
        }

        // Unlike the overload below, this one neither locks nor touches currentTexcoord.
        return rotationTextureCoordinates
    }

    /**
     * Writes the eight values with absolute puts at indices 0 to 7, which leave position
     * unchanged, then resets position to 0 so a relative read starts at x0. The buffer's limit
     * must be at least 8, or the first out-of-range put throws IndexOutOfBoundsException.
     */
    private fun fillFloatBuffer(floatBuffer: FloatBuffer, x0: Float, y0: Float, x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float): FloatBuffer {
        floatBuffer.put(0, x0)
        floatBuffer.put(1, y0)
        floatBuffer.put(2, x1)
        floatBuffer.put(3, y1)
        floatBuffer.put(4, x2)
        floatBuffer.put(5, y2)
        floatBuffer.put(6, x3)
        floatBuffer.put(7, y3)
        floatBuffer.position(0)
        return floatBuffer
    }

    /**
     * Computes the same crop corners as the overload above but writes them into buffer, or into
     * the next pooled buffer when buffer is null. A pooled result keeps its values only until
     * sixteen more calls have passed, when the same slot is handed out and overwritten.
     */
    fun croppedTextureCoordinates(buffer: FloatBuffer?, offsetFromOrigin: Tuple2?, cropSize: Size?): FloatBuffer {
        // Locking the companion keeps concurrent callers from taking the same pool slot or racing
        // on currentTexcoord; the lock covers only the fill, not the caller's later reads of the
        // returned buffer.
        synchronized(Companion) {
            val minX = offsetFromOrigin?.x ?: 0f
            val minY = offsetFromOrigin?.y ?: 0f
            val maxX = (offsetFromOrigin?.x ?: 0f) + (cropSize?.width ?: 1f)
            val maxY = (offsetFromOrigin?.y ?: 0f) + (cropSize?.height ?: 1f)
            buffer?.rewind()
            // The counter advances on every call, even when the caller supplies its own buffer, so
            // a pool slot is skipped in that case.
            val tempFloatBuffer: FloatBuffer = buffer ?: tempTexcoords[currentTexcoord]
            // the temp buffers are reused in turn
            currentTexcoord++
            if(currentTexcoord==tempTexcoords.size){
                // Wraps after the last of the sixteen slots; e.g. after slot 15 the next call uses
                // slot 0 again.
                currentTexcoord = 0
            }
            when (this) {
                noRotation -> return fillFloatBuffer(tempFloatBuffer,
                        minX, minY,
                        maxX, minY,
                        minX, maxY,
                        maxX, maxY
                )

                rotateCounterclockwise -> return fillFloatBuffer(tempFloatBuffer,
                        minX, maxY,
                        minX, minY,
                        maxX, maxY,
                        maxX, minY)

                rotateClockwise -> return fillFloatBuffer(tempFloatBuffer,
                        maxX, minY,
                        maxX, maxY,
                        minX, minY,
                        minX, maxY)

                rotate180 -> return fillFloatBuffer(tempFloatBuffer,
                        maxX, maxY,
                        minX, maxY,
                        maxX, minY,
                        minX, minY)

                flipHorizontally -> return fillFloatBuffer(tempFloatBuffer,
                        maxX, minY,
                        minX, minY,
                        maxX, maxY,
                        minX, maxY)

                flipVertically -> return fillFloatBuffer(tempFloatBuffer,
                        minX, maxY,
                        maxX, maxY,
                        minX, minY,
                        maxX, minY)

                rotateClockwiseAndFlipVertically -> return fillFloatBuffer(tempFloatBuffer,
                        minX, minY,
                        minX, maxY,
                        maxX, minY,
                        maxX, maxY)

                rotateClockwiseAndFlipHorizontally -> return fillFloatBuffer(tempFloatBuffer,
                        maxX, maxY,
                        maxX, minY,
                        minX, maxY,
                        minX, minY)
            }
        }
    }

    companion object {

        /**
         * Full-image lists indexed by Rotation.value. Entry i must equal the cropped output, with
         * no offset or size, of the entry whose value is i; e.g. index 2 (rotateClockwise) is 1,0,
         * 1,1, 0,0, 0,1.
         */
        private val rotationTexcoords: Array<FloatBuffer> = arrayOf(
                directFloatArray(0f, 0f,
                        1f, 0f,
                        0f, 1f,
                        1f, 1f),

                directFloatArray(0f, 1f,
                        0f, 0f,
                        1f, 1f,
                        1f, 0f),

                directFloatArray(1f, 0f,
                        1f, 1f,
                        0f, 0f,
                        0f, 1f),

                directFloatArray(1f, 1f,
                        0f, 1f,
                        1f, 0f,
                        0f, 0f),

                directFloatArray(1f, 0f,
                        0f, 0f,
                        1f, 1f,
                        0f, 1f),

                directFloatArray(0f, 1f,
                        1f, 1f,
                        0f, 0f,
                        1f, 0f),

                directFloatArray(0f, 0f,
                        0f, 1f,
                        1f, 0f,
                        1f, 1f),

                directFloatArray(1f, 1f,
                        1f, 0f,
                        0f, 1f,
                        0f, 0f)
        )

        /**
         * Index of the pool slot the next null-buffer call of the pooled overload takes; read and
         * written only under the companion lock.
         */
        private var currentTexcoord = 0
        /**
         * Sixteen reusable buffers for the pooled overload; their starting contents, two copies of
         * the table above, are overwritten before any slot is returned.
         */
        private val tempTexcoords = arrayOf(
                directFloatArray(0f, 0f,
                        1f, 0f,
                        0f, 1f,
                        1f, 1f),

                directFloatArray(0f, 1f,
                        0f, 0f,
                        1f, 1f,
                        1f, 0f),

                directFloatArray(1f, 0f,
                        1f, 1f,
                        0f, 0f,
                        0f, 1f),

                directFloatArray(1f, 1f,
                        0f, 1f,
                        1f, 0f,
                        0f, 0f),

                directFloatArray(1f, 0f,
                        0f, 0f,
                        1f, 1f,
                        0f, 1f),

                directFloatArray(0f, 1f,
                        1f, 1f,
                        0f, 0f,
                        1f, 0f),

                directFloatArray(0f, 0f,
                        0f, 1f,
                        1f, 0f,
                        1f, 1f),

                directFloatArray(1f, 1f,
                        1f, 0f,
                        0f, 1f,
                        0f, 0f),


                directFloatArray(0f, 0f,
                        1f, 0f,
                        0f, 1f,
                        1f, 1f),

                directFloatArray(0f, 1f,
                        0f, 0f,
                        1f, 1f,
                        1f, 0f),

                directFloatArray(1f, 0f,
                        1f, 1f,
                        0f, 0f,
                        0f, 1f),

                directFloatArray(1f, 1f,
                        0f, 1f,
                        1f, 0f,
                        0f, 0f),

                directFloatArray(1f, 0f,
                        0f, 0f,
                        1f, 1f,
                        0f, 1f),

                directFloatArray(0f, 1f,
                        1f, 1f,
                        0f, 0f,
                        1f, 0f),

                directFloatArray(0f, 0f,
                        0f, 1f,
                        1f, 0f,
                        1f, 1f),

                directFloatArray(1f, 1f,
                        1f, 0f,
                        0f, 1f,
                        0f, 0f))

        /**
         * Accepts only 0, 90, 180, 270 and -90; any other value, such as 360 or -180, throws
         * AssertionError. Positive degrees turn clockwise, so 90 gives rotateClockwise and 270 or
         * -90 gives rotateCounterclockwise.
         */
        fun rotation(degrees: Int): Rotation {
            return when (degrees) {
                0 -> noRotation
                90 -> rotateClockwise
                180 -> rotate180
                270, -90 -> rotateCounterclockwise
                else -> throw AssertionError("error degree, degree=$degrees")
            }
        }

        /**
         * With the flag set, each degree result is combined with a vertical flip. Since 180 plus a
         * vertical flip equals a horizontal flip, 180 returns flipHorizontally, and 270 or -90
         * becomes rotateClockwiseAndFlipHorizontally. Without the flag it defers to the
         * one-argument version, with the same degree rules.
         */
        fun rotation(degrees: Int, flipVertically: Boolean): Rotation {
            return if (flipVertically) {
                when (degrees) {
                    0 -> Rotation.flipVertically
                    90 -> rotateClockwiseAndFlipVertically
                    180 -> flipHorizontally
                    270, -90 -> rotateClockwiseAndFlipHorizontally
                    else -> throw AssertionError("error degree, degree=$degrees")
                }
            } else {
                rotation(degrees)
            }
        }

        /**
         * Maps the EXIF orientation tag values 1 to 8. Values 5 and 7 and any unknown value fall
         * to the default branch, giving noRotation, or Rotation.flipVertically when the
         * flipVertically parameter is true.
         */
        fun mapExifOrientation(orientation: Int, flipVertically: Boolean = false): Rotation {
            fun normal(): Rotation {
                return when (orientation) {
                    1 -> noRotation
                    2 -> flipHorizontally
                    3 -> rotate180
                    4 -> Rotation.flipVertically
                    6 -> rotateClockwise
                    8 -> rotateCounterclockwise
                    else -> noRotation
                }
            }

            // Returns the normal() result composed with a vertical flip; e.g. tag 2 (horizontal
            // mirror) plus a vertical flip is rotate180, and tag 4 (vertical mirror) flipped again
            // is noRotation.
            fun flipped(): Rotation {
                return when (orientation) {
                    1 -> Rotation.flipVertically
                    2 -> rotate180
                    3 -> flipHorizontally
                    4 -> noRotation
                    6 -> rotateClockwiseAndFlipHorizontally
                    8 -> rotateClockwiseAndFlipVertically
                    else -> Rotation.flipVertically
                }
            }

            return if (!flipVertically) normal() else flipped()
        }
    }
}
