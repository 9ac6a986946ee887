/*
 * Uploads a planar YUV 4:2:2 frame from one byte buffer into three single-channel GL textures,
 * which the planar YUV converter filter from the render context then reads. The Y plane fills a
 * full-size texture, and the U and V planes each fill a half-width, full-height texture. When the
 * frame size matches the current size, the existing texture storage is overwritten in place.
 * Otherwise the storage is reallocated and the new size is recorded.
 */
package com.ixnevex.cxengine.implement.filters

import android.opengl.GLES30.*

import com.ixnevex.cxengine.helper.CXBufferCache
import com.ixnevex.cxengine.implement.render.CXRenderContext

import java.nio.ByteBuffer

class CXFramebufferYuv422Planar : CXFramebufferConvert() {
    override val converter: CXFilter?
        get() = CXRenderContext.instance().fxConvertYuvPlanar

    override fun init_texture(data: ByteBuffer?, dataSize: SizeI, cropSize: SizeI?) {
        init_yuv422_planar(data, dataSize, cropSize)
    }

    /**
     * Planes are packed Y, U, V. For 640x480 the Y plane is 307200 bytes, U starts at 307200 and
     * holds 320*480 = 153600 bytes, and V starts at 460800, so the buffer needs 2*w*h = 614400
     * bytes. Always returns 0.
     */
    fun init_yuv422_planar(data: ByteBuffer?, dataSize: SizeI, cropSize: SizeI?): Int {
        resetTexture(3)
        // If the size matches the last upload, glTexSubImage2D reuses the allocated storage
        // instead of reallocating it.
        if (dataSize.width == width && dataSize.height == height) {
            data?.rewind()

            // set up Y Values
            glBindTexture(GL_TEXTURE_2D, texture!![0])
            glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0,
                    dataSize.width, dataSize.height, GL_LUMINANCE,
                    GL_UNSIGNED_BYTE, data)


            // set up U values
            data?.position(dataSize.width * dataSize.height)
            glBindTexture(GL_TEXTURE_2D, texture!![1])
            glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0,
                    dataSize.width / 2, dataSize.height,
                    GL_LUMINANCE, GL_UNSIGNED_BYTE, data)


            // set up V values
            data?.position(dataSize.width * dataSize.height + dataSize.width / 2
                    * dataSize.height)
            glBindTexture(GL_TEXTURE_2D, texture!![2])
            glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0,
                    dataSize.width / 2, dataSize.height,
                    GL_LUMINANCE, GL_UNSIGNED_BYTE, data)
            // The buffer is left at position 0 for the caller after the plane offsets moved it.
            data?.rewind()

        } else {
            data?.rewind()
            glBindTexture(GL_TEXTURE_2D, texture!![0])
            glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE,
                    dataSize.width, dataSize.height, 0,
                    GL_LUMINANCE, GL_UNSIGNED_BYTE, data)
            data?.position(dataSize.width * dataSize.height)
            glBindTexture(GL_TEXTURE_2D, texture!![1])
            glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE,
                    dataSize.width / 2, dataSize.height, 0,
                    GL_LUMINANCE, GL_UNSIGNED_BYTE, data)
            data?.position(dataSize.width * dataSize.height + dataSize.width / 2
                    * dataSize.height)
            glBindTexture(GL_TEXTURE_2D, texture!![2])
            glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE,
                    dataSize.width / 2, dataSize.height, 0,
                    GL_LUMINANCE, GL_UNSIGNED_BYTE, data)
            data?.rewind()
            // The size is only recorded when storage is reallocated, so the next frame of this
            // size takes the sub-image path.
            width = dataSize.width
            height = dataSize.height
        }
        if (null != cropSize) {
            // The crop is stored as a fraction of the data size; for example, 1280x720 cropped
            // from 1280x736 gives (1.0, about 0.978). A null crop keeps the previous value.
            this.cropSize = Size(
                    cropSize.width.toFloat() / dataSize.width,
                    cropSize.height.toFloat() / dataSize.height)
        }
        return 0
    }

    companion object {
        fun create(): CXFramebufferYuv422Planar {
            return CXFramebufferYuv422Planar()
        }

        val cache = CXBufferCache(3) { CXFramebufferYuv422Planar() }
    }
}
