/*
 * Wraps an OpenGL ES 3.0 texture, an optional framebuffer object and an optional renderbuffer,
 * together with the image size, orientation, crop data and a presentation time window. The init_*
 * methods allocate GL objects through resetTexture and reset_, then record width and height; these
 * recorded sizes decide whether later calls reuse existing storage or reallocate it.
 * activeFrameBufferForRendering binds the object as a render target, and the texture-property
 * methods expose it as a filter input. GL calls need a context current on the calling thread.
 */
package com.ixnevex.cxengine.implement.render;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import com.ixnevex.cxengine.helper.CXBindAble;
import com.ixnevex.cxengine.helper.CXResetAble;
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties;
import com.ixnevex.cxengine.implement.filters.CXRenderUtilityKt;
import com.ixnevex.cxengine.implement.filters.ImageOrientation;
import com.ixnevex.cxengine.implement.filters.Rotation;
import com.ixnevex.cxengine.implement.filters.Size;
import com.ixnevex.cxengine.implement.filters.Tuple2;

import java.nio.ByteBuffer;

public class CXFramebuffer implements CXRenderUtil.IXReset, CXResetAble, CXBindAble {
    /**
     * Each array is null until allocated; reset_ deletes the GL names it holds and sets it back to
     * null.
     */
    public int[] texture = null;
    public int[] framebuffer = null;
    public int[] renderbuffer = null;

    public int width = 0;
    public int height = 0;
    public int index = 0;
    public long presentTimeUs = 0;
    public long durationTimeUs = 0;

    private int refcount = 0;
    public int reserved = 0;

    public ImageOrientation orientation = ImageOrientation.portrait;
    protected int texture_type_ = GLES30.GL_TEXTURE_2D;
    /**
     * Cleanup callback that release runs at most once before clearing it.
     */
    public Runnable clean = null;

    public float[] vertices;
    public Size cropSize;
    public Tuple2 offsetFromOrigin;

    public CXFramebuffer() {
    }

    public CXFramebuffer(int width, int height) {
        // Allocates a texture and a framebuffer at this size with no initial pixels, so a GL
        // context must already be current.
        init_framebuffer(null, width, height);
    }

    public CXFramebuffer(ByteBuffer data, int width, int height) {
        init_framebuffer(data, width, height);
    }

    public void attatch_framebuffer(int texture, int width, int height, int tinfo) {

    }

    /**
     * Drops any objects this instance owns and wraps an existing texture id. The -1 size marks it
     * as unknown, so the next init_texture with pixel data takes the reallocating path. A later
     * reset_ deletes this id as well.
     */
    public void attach_texture(int texid) {
        reset_();
        texture = new int[1];
        texture[0] = texid;
        width = -1;
        height = -1;
    }

    public void init_surface_framebuffer(int width, int height) {
        // After reset_, framebuffer is null, so activeFrameBufferForRendering binds the default
        // framebuffer (0) with this viewport.
        reset_();
        this.width  = width;
        this.height = height;
    }

    public void init_texture(String filepath) {
        // A missing or unreadable image leaves the object unchanged, and nothing signals the
        // failure.
        Bitmap data = CXRenderUtilityKt.getImageFromAssetsFile(filepath);
        if (data != null) {
            init_texture(data);
            data.recycle();
        }
    }

    public boolean init_texture_fromAssetsFile(String filename) {
        Bitmap data = CXRenderUtilityKt.getImageFromAssetsFile(filename);
        if (data != null) {
            init_texture(data);
            data.recycle();
            return true;
        }
        return false;
    }

    public boolean init_texture_fromStorage(String filepath) {
        Bitmap data = CXRenderUtilityKt.getImageFromStorage(filepath);
        if (data != null) {
            init_texture(data);
            data.recycle();
            return true;
        }
        return false;
    }

    public void init_texture(Bitmap data) {
        // resetTexture only generates a name when none exists, so a reused instance keeps its
        // texture id. texImage2D then replaces that texture's storage with the bitmap's size.
        resetTexture(1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture[0]);
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, data, 0);

        width = data.getWidth();
        height = data.getHeight();
    }

    public void init_texture(Bitmap data, float[] vertices) {
        init_texture(data);
        this.vertices = vertices;
    }

    public void init_texture(ByteBuffer data, int width, int height) {
        CXRenderContext.CheckContext();
        CXRenderContext.CheckError();

        // The size check below runs against the previous size. After reset_ the size is 0x0, so a
        // first upload of 640x480 allocates. A second 640x480 upload overwrites in place.
        resetTexture(1);

        // Same size: update the existing storage in place; otherwise reallocate it.
        if (this.width == width && this.height == height) {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture[0]);
            GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, data);
        } else {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture[0]);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, data);

            this.width  = width;
            this.height = height;
        }
    }

    public void init_framebuffer(ByteBuffer data, int width, int height) {
        CXRenderContext.CheckContext();
        CXRenderContext.CheckError();

        // The texture and framebuffer names are created once and kept across calls.
        resetTexture(1);

        if (framebuffer == null) {
            framebuffer = new int[1];
            GLES30.glGenFramebuffers(1, framebuffer, 0);
        }

        // Storage and the colour attachment are rebuilt only on a size change. A repeat call with
        // the same size and new data does not upload that data.
        if (this.width != width || this.height != height) {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture[0]);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, data);

            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffer[0]);
            GLES30.glViewport(0, 0, width, height);
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, texture[0], 0);
            // The default framebuffer is rebound so setup leaves no target active, although the
            // viewport stays at this size.
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        }

        this.width  = width;
        this.height = height;
    }

    public void init_renderbuffer(int width, int height) {
        CXRenderContext.CheckContext();
        CXRenderContext.CheckError();

        // On a size change, reset_ also deletes any texture, so afterwards isValidSource is false
        // and texture_id throws a NullPointerException. The new framebuffer stays bound when this
        // block ends.
        if (this.width != width || this.height != height) {
            reset_();

            framebuffer = new int[1];
            GLES30.glGenFramebuffers(1, framebuffer, 0);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffer[0]);
            GLES30.glViewport(0, 0, width, height);

            renderbuffer = new int[1];
            GLES30.glGenRenderbuffers(1, renderbuffer, 0);
            GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderbuffer[0]);
            GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_RGBA8, width, height);
            GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_RENDERBUFFER, renderbuffer[0]);
        }

        this.width  = width;
        this.height = height;
    }

    public void activateFramebufferForRendering() {
        activeFrameBufferForRendering();
    }

    public void deactivateFramebufferForRendering() {
        deactiveFrameBufferForRendering();
    }

    public void activeFrameBufferForRendering() {
        // Binds the default framebuffer when none was created, for example after
        // init_surface_framebuffer.
        if (framebuffer != null) {
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffer[0]);
        } else {
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        }
        GLES30.glViewport(0, 0, width, height);
    }

    public void deactiveFrameBufferForRendering() {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    public boolean isValidSource() {
        return this.texture != null && this.texture.length >= 1;
    }

    public boolean isValidTarget() {
        return this.framebuffer != null && this.framebuffer.length >= 1;
    }

    @Override
    public int bind() {
        // Always reports 0; bind and unbind give no failure status.
        activeFrameBufferForRendering();
        return 0;
    }

    @Override
    public int unbind() {
        deactiveFrameBufferForRendering();
        return 0;
    }

    public Size sizeForTargetOrientation(final ImageOrientation targetOrientation) {
        // Swaps the stored dimensions when reaching the target needs a rotation that flips them:
        // 1920x1080 becomes 1080x1920.
        if(orientation.rotationNeededForOrientation(targetOrientation).flipsDimensions())
        {
            return new Size((float)height, (float)width);
        }
        else
        {
            return new Size((float)width, (float)height);
        }
    }

    public Size getSize() {
        return new Size((float)width, (float)height);
    }

    public float aspectRatioForRotation(final Rotation rotation) {
        // Not flipped gives height/width: 1920x1080 yields 0.5625. Flipped gives width/height,
        // about 1.778.
        return rotation.flipsDimensions() ? (float) this.width / (float)this.height : (float) this.height / (float) this.width;
    }

    public Size texelSize(final Rotation rotation) {
        // Per-pixel step in texture coordinates: 640x480 unflipped gives (0.0015625, about
        // 0.00208). A flip swaps the two values.
        if (rotation.flipsDimensions()) {
            return new Size(1f / this.height, 1f / this.width);
        } else {
            return new Size(1f / this.width, 1f / this.height);
        }
    }

    public Size initialStageTexelSize(final Rotation rotation) {
        Size size;
        // Only a vertical one-texel step is produced. It lands on x when the rotation flips
        // dimensions and on y otherwise. For height 480 that is about 0.00208; a height of 0 gives
        // Infinity.
        if (rotation.flipsDimensions()) {
            size = new Size( 1f / this.height, 0);
        } else {
            size = new Size( 0, 1f / this.height);
        }
        return size;
    }

    public CXInputTextureProperties texturePropertiesForOutputRotation(final Rotation rotation) {
       // Uses only the first texture name, combined with the coordinates for this rotation.
       return new CXInputTextureProperties(rotation.textureCoordinates(), texture_id());
    }

    public CXInputTextureProperties texturePropertiesForTargetOrientation(final ImageOrientation targetOrientation) {
        return this.texturePropertiesForOutputRotation(this.orientation.rotationNeededForOrientation(targetOrientation));
    }

    @Override
    public void reset() {
        reset_();
    }

    public int texture_type() {
        return texture_type_;
    }

    public int texture_id() {
        // Throws if no texture has been allocated or attached.
        return texture[0];
    }

    public int texture_id(int index) {
        return texture[index];
    }

    public int framebufer_id() {
        return framebuffer[0];
    }

    public int renderframe_id() {
        return renderbuffer[0];
    }

    public boolean isInRange(long pts) {
        // Half-open window: with presentTimeUs 1000 and durationTimeUs 500, pts 1000 to 1499 match
        // and 1500 does not. A duration of 0 or less matches nothing.
        return this.presentTimeUs <= pts && pts < this.presentTimeUs + this.durationTimeUs;
    }

    public boolean isvalid() {
        return (this.presentTimeUs >= 0 && this.durationTimeUs > 0);
    }

    public boolean isvalidPts() {
        return (this.presentTimeUs >= 0);
    }

    public void invalid() {
        // Negative values make isvalid and isvalidPts false, and isInRange fails for any pts.
        this.presentTimeUs = -1;
        this.durationTimeUs = -1;
    }

    protected void reset_() {
        // Orientation, timestamps, vertices and the clean callback are untouched. Only the GL
        // objects and the size are cleared.
        if (texture != null && texture.length > 0)
        {
            GLES30.glDeleteTextures(texture.length, texture, 0);
            texture = null;
        }
        if (framebuffer != null && framebuffer.length > 0)
        {
            GLES30.glDeleteFramebuffers(framebuffer.length, framebuffer, 0);
            framebuffer = null;
        }
        if (renderbuffer != null && renderbuffer.length > 0)
        {
            GLES30.glDeleteRenderbuffers(renderbuffer.length, renderbuffer, 0);
            renderbuffer = null;
        }

        // A 0x0 size makes the next init_* call with a real size see a mismatch and allocate fresh
        // storage.
        width  = 0;
        height = 0;
    }

    // Creates the textures only if none exist yet, with linear filtering and edge clamping.
    public void resetTexture(int count) {
        // count matters only on first allocation; an existing array keeps its length. The loop
        // leaves the last generated texture bound.
        if (texture == null) {
            texture = new int[count];
            GLES30.glGenTextures(count, texture, 0);
            for (int i=0; i<texture.length; ++i) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture[i]);
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
            }
        }
    }

    public void convertToRgba(CXFramebuffer output, final boolean sameSize) {
        Log.e("FRAME_BUF", "CXFilter.convertToRgba");
    }

    public void release()
    {
        // Clearing the callback makes repeat calls do nothing; the GL objects are not deleted
        // here.
        if (this.clean != null) {
            this.clean.run();
            this.clean = null;
        }
    }
}
