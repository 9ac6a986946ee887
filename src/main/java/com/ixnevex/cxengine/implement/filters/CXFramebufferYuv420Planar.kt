/*
 * Uploads planar YUV 4:2:0 frames into three GL luminance textures: Y at full size, and U and V at
 * half width and half height. It renders them to RGBA through the render context's
 * fxConvertYuvPlanar filter. A size match updates the existing textures in place. A mismatch
 * reallocates all three and records the new size. Instances come from the companion cache or from
 * create.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.GLES30
import com.ixnevex.cxengine.helper.CXBufferCache
import com.ixnevex.cxengine.implement.render.CXRenderContext
import java.nio.ByteBuffer

class CXFramebufferYuv420Planar : CXFramebufferConvert() {
    override val converter: CXFilter?
        get() = CXRenderContext.instance().fxConvertYuvPlanar

    override fun init_texture(data: ByteBuffer?, dataSize: SizeI, cropSize: SizeI?) {
        init_yuv420_planar(data, dataSize, cropSize)
    }
    fun init_yuv420_planar(data: ByteBuffer?, dataSize: SizeI, cropSize: SizeI?): Int {
        // Requests three textures, one per plane, indexed 0 to 2 below.
        resetTexture(3)

        if (dataSize.width == width && dataSize.height == height) {
            // rewind sets the position to 0, so the Y plane is read from the start.
            data?.rewind()
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture!![0])
            GLES30.glTexSubImage2D(
                GLES30.GL_TEXTURE_2D,
                0,
                0,
                0,
                dataSize.width,
                dataSize.height,
                GLES30.GL_LUMINANCE,
                GLES30.GL_UNSIGNED_BYTE,
                data
            )
            // U follows Y directly. For 640x480 it starts at byte 307200 and covers 320x240
            // texels.
            data?.position(dataSize.width * dataSize.height)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture!![1])
            GLES30.glTexSubImage2D(
                GLES30.GL_TEXTURE_2D,
                0,
                0,
                0,
                dataSize.width / 2,
                dataSize.height / 2,
                GLES30.GL_LUMINANCE,
                GLES30.GL_UNSIGNED_BYTE,
                data
            )
            // Kotlin evaluates this left to right as ((w / 2) * h) / 2. For 640x480 that is 320 *
            // 480 / 2 = 76800, so V starts at 307200 + 76800 = 384000.
            data?.position(dataSize.width * dataSize.height + dataSize.width / 2 * dataSize.height / 2)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture!![2])
            GLES30.glTexSubImage2D(
                GLES30.GL_TEXTURE_2D,
                0,
                0,
                0,
                dataSize.width / 2,
                dataSize.height / 2,
                GLES30.GL_LUMINANCE,
                GLES30.GL_UNSIGNED_BYTE,
                data
            )
            // Returns the buffer to position 0 for the caller.
            data?.rewind()
        } else {
            data?.rewind()
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture!![0])
            GLES30.glTexImage2D(
                GLES30.GL_TEXTURE_2D,
                0,
                GLES30.GL_LUMINANCE,
                dataSize.width,
                dataSize.height,
                0,
                GLES30.GL_LUMINANCE,
                GLES30.GL_UNSIGNED_BYTE,
                data
            )
            data?.position(dataSize.width * dataSize.height)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture!![1])
            GLES30.glTexImage2D(
                GLES30.GL_TEXTURE_2D,
                0,
                GLES30.GL_LUMINANCE,
                dataSize.width / 2,
                dataSize.height / 2,
                0,
                GLES30.GL_LUMINANCE,
                GLES30.GL_UNSIGNED_BYTE,
                data
            )
            data?.position(dataSize.width * dataSize.height + dataSize.width / 2 * dataSize.height / 2)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture!![2])
            GLES30.glTexImage2D(
                GLES30.GL_TEXTURE_2D,
                0,
                GLES30.GL_LUMINANCE,
                dataSize.width / 2,
                dataSize.height / 2,
                0,
                GLES30.GL_LUMINANCE,
                GLES30.GL_UNSIGNED_BYTE,
                data
            )
            data?.rewind()

            // The size is recorded only after reallocation, so the next frame of the same size
            // takes the glTexSubImage2D path.
            width = dataSize.width
            height = dataSize.height
        }
        // The crop is stored as a fraction of the data size. A null crop leaves the field
        // untouched.
        cropSize?.also {
            this.cropSize = Size(
                it.width.toFloat() / dataSize.width,
                it.height.toFloat() / dataSize.height
            )
        }

        // Always returns 0.
        return 0
    }

    companion object {
        val cache: CXBufferCache<CXFramebufferYuv420Planar> =
            CXBufferCache(3) { CXFramebufferYuv420Planar() }

        fun create(): CXFramebufferYuv420Planar {
            return CXFramebufferYuv420Planar()
        }
    }
}
