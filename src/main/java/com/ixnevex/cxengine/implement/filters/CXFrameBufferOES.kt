/*
 * Holds one GL_TEXTURE_EXTERNAL_OES texture that an Android SurfaceTexture writes into.
 * init_texture_oes and init_texture_surface create and set up the texture, record the size and
 * attach a new SurfaceTexture to it. updateTexture latches the newest frame into the texture and,
 * like any SurfaceTexture update, must run on the thread that holds the GL context. reset releases
 * the base resources and then the SurfaceTexture.
 */
package com.ixnevex.cxengine.implement.filters

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES30

import com.ixnevex.cxengine.implement.render.CXFramebuffer

class CXFrameBufferOES : CXFramebuffer() {
    var surfaceTexture: SurfaceTexture? = null

    fun init_texture_surface(width:Int, height:Int)
    {
        // Asks for exactly one texture, which is why the SurfaceTexture is bound to texture_id(0).
        this.resetTextureOES(1,width,height);
        this.width = width
        this.height = height
        // An existing SurfaceTexture is released before it is replaced, so calling init again does
        // not leave the old one alive.
        this.surfaceTexture?.release()
        this.surfaceTexture = SurfaceTexture(this.texture_id(0))
    }

    /**
     * Updates the surface texture to its latest frame.
     */

    fun updateTexture() {
        this.surfaceTexture?.updateTexImage();
    }

    fun init_texture_oes(width: Int, height: Int) {
        this.init_texture_surface(width,height);
    }

    private fun resetTextureOES(textureCount: Int, width: Int, height: Int) {
        // Texture ids are generated only the first time; later calls reuse them and only reapply
        // the parameters.
        if(this.texture == null) {
            this.texture = IntArray(textureCount)
            GLES30.glGenTextures(textureCount, this.texture,0)
        }
        for (i in this.texture!!.indices)
        {
            // 这里的定义则是直接指向SurfaceTexture
            texture_type_ = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
            GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture!![i])

            // External textures accept only linear or nearest filtering without mipmaps, and
            // clamp-to-edge wrapping.
            GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
            GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR)
            GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
            GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)
        }
    }

    override fun reset() {
        super.reset()
        // The listener is removed before release so that no frame-available callback refers to
        // this object afterwards.
        surfaceTexture?.setOnFrameAvailableListener(null)
        surfaceTexture?.release()
        surfaceTexture = null

    }
}
