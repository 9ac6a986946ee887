/*
 * Uploads NV12 frames into two GL textures, a full-size Y plane and a half-size interleaved UV
 * plane. It converts them to RGBA through the render context's fxConvertNV12 filter. Instances
 * come from the companion cache or from create.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.GLES30
import com.ixnevex.cxengine.helper.CXBufferCache
import com.ixnevex.cxengine.implement.render.CXRenderContext
import java.nio.ByteBuffer

class CXFramebufferNV12 : CXFramebufferConvert() {
    override val converter: CXFilter?
        get() = CXRenderContext.instance().fxConvertNV12

    override fun init_texture(data: ByteBuffer?, dataSize: SizeI, cropSize: SizeI?) {
        init_yuv420_semiplanar(data, dataSize, cropSize)
    }

    fun init_yuv420_semiplanar(data: ByteBuffer?, dataSize: SizeI, cropSize: SizeI?): Int {
        // Called with the plane count, two, before texture[0] and texture[1] are used below.
        resetTexture(2)

        // A matching size reuses the existing texture storage through glTexSubImage2D. A different
        // size goes to the else branch, which reallocates with glTexImage2D and records the new
        // size.
        if (dataSize.width == width && dataSize.height == height) {
            data?.position(0)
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
            // interleaved UV plane follows the Y plane
            data?.position(dataSize.width * dataSize.height)
            // GL_LUMINANCE_ALPHA reads two bytes per texel, so each U,V pair lands in one texel.
            // For 640x480 the UV plane starts at byte 307200 and uploads as 320x240.
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture!![1])
            GLES30.glTexSubImage2D(
                GLES30.GL_TEXTURE_2D,
                0,
                0,
                0,
                dataSize.width / 2,
                dataSize.height / 2,
                GLES30.GL_LUMINANCE_ALPHA,
                GLES30.GL_UNSIGNED_BYTE,
                data
            )
            // Leaves the buffer at position 0 for the caller.
            data?.position(0)
        } else {
            data?.position(0)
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
                GLES30.GL_LUMINANCE_ALPHA,
                dataSize.width / 2,
                dataSize.height / 2,
                0,
                GLES30.GL_LUMINANCE_ALPHA,
                GLES30.GL_UNSIGNED_BYTE,
                data
            )
            data?.position(0)
            width = dataSize.width
            height = dataSize.height
        }

        // The crop is stored as a fraction of the data size, so 600x480 cropped from 640x480 gives
        // 0.9375 by 1.0. A null crop leaves the field untouched.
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
        val cache = CXBufferCache<CXFramebufferNV12>(3) { CXFramebufferNV12() }

        fun create(): CXFramebufferNV12 {
            return CXFramebufferNV12()
        }
    }

}
