package com.ixnevex.cxengine;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's GLES20 shadow, with the info logs a driver gives after a clean compile and link
 * (empty, never null), which the engine's CXShader reads after every link, and the stencil depth and
 * texture size limit GLCapability asks for.
 */
@Implements(GLES20.class)
public class ShadowGLES20Logs extends ShadowGLES20 {
    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES20.GL_MAX_TEXTURE_SIZE) params[offset] = 4096;
        if (pname == GLES20.GL_STENCIL_BITS) params[offset] = 8;
    }
}
