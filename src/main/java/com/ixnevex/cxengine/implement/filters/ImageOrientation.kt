/*
 * Maps a pair of orientations to the rotation between them. rotationNeededForOrientation packs the
 * receiver and the argument into one Int with make_pair, then matches that key against pair
 * constants that the companion object builds the same way.
 */
package com.ixnevex.cxengine.implement.filters

import junit.framework.AssertionFailedError

enum class ImageOrientation(val value: Int) {
    portrait(1),
    portraitUpsideDown(2),
    landscapeLeft(3),
    landscapeRight(4);

    /**
     * Example: portrait.rotationNeededForOrientation(landscapeLeft) builds key 1*256+3 = 259,
     * which equals P_LL, so the result is rotateCounterclockwise. The sixteen branches cover every
     * pair of the four constants, so no current value reaches else.
     */
    fun rotationNeededForOrientation(imageRotation: ImageOrientation): Rotation {
        val orientations = make_pair(this, imageRotation)
        return when (orientations) {
            P_P -> Rotation.noRotation
            PU_PU -> Rotation.noRotation
            LL_LL -> Rotation.noRotation
            LR_LR -> Rotation.noRotation
            P_PU -> Rotation.rotate180
            PU_P -> Rotation.rotate180
            P_LL -> Rotation.rotateCounterclockwise
            LL_P -> Rotation.rotateClockwise
            P_LR -> Rotation.rotateClockwise
            LR_P -> Rotation.rotateCounterclockwise
            LL_LR -> Rotation.rotate180
            LR_LL -> Rotation.rotate180
            PU_LL -> Rotation.rotateClockwise
            LL_PU -> Rotation.rotateCounterclockwise
            PU_LR -> Rotation.rotateCounterclockwise
            LR_PU -> Rotation.rotateClockwise
            else -> throw AssertionFailedError("rotaion error")
        }
    }

    private companion object {

        // Packs the source orientation into the high byte and the target into the low byte
        fun make_pair(A: ImageOrientation, B: ImageOrientation): Int {
            // Infix calls evaluate left to right, so this is (A.value shl 8) or B.value. Values up
            // to 4 fit below bit 8, which keeps each key distinct. For example, landscapeRight
            // then portrait gives 1025.
            return A.value shl 8 or B.value
        }

        val P_P = make_pair(portrait, portrait)
        val PU_PU = make_pair(portraitUpsideDown, portraitUpsideDown)
        val LL_LL = make_pair(landscapeLeft, landscapeLeft)
        val LR_LR = make_pair(landscapeRight, landscapeRight)
        val P_PU = make_pair(portrait, portraitUpsideDown)
        val PU_P = make_pair(portraitUpsideDown, portrait)
        val P_LL = make_pair(portrait, landscapeLeft)
        val LL_P = make_pair(landscapeLeft, portrait)
        val P_LR = make_pair(portrait, landscapeRight)
        val LR_P = make_pair(landscapeRight, portrait)
        val LL_LR = make_pair(landscapeLeft, landscapeRight)
        val LR_LL = make_pair(landscapeRight, landscapeLeft)
        val PU_LL = make_pair(portraitUpsideDown, landscapeLeft)
        val LL_PU = make_pair(landscapeLeft, portraitUpsideDown)
        val PU_LR = make_pair(portraitUpsideDown, landscapeRight)
        val LR_PU = make_pair(landscapeRight, portraitUpsideDown)
    }
}
