/*
 * Lazily created singleton that owns two HandlerThreads. The render thread holds the EGL core, an
 * offscreen surface, the shared shaders and helper effects, and four frames. The back thread gets
 * a CXRenderThread built on that context. Static sync, async and post route work onto the render
 * handler. init must run before rendering, because renderWithPipeline and the frames use the
 * objects it creates. switchRenderSize later replaces the static size and reallocates the frames
 * on the render thread.
 */
package com.ixnevex.cxengine.implement.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxengine.helper.CXHelperKt;
import com.ixnevex.cxengine.helper.gles.EglCore;
import com.ixnevex.cxengine.helper.gles.OffscreenSurface;
import com.ixnevex.cxengine.implement.filters.CXRenderPipeline;
import com.ixnevex.cxengine.implement.filters.CXRenderThread;
import com.ixnevex.cxengine.implement.filters.CXRenderUtilityKt;
import com.ixnevex.cxengine.implement.filters.CXShader;
import com.ixnevex.cxengine.implement.filters.FxShaderCode;
import com.ixnevex.cxengine.implement.filters.GLCapability;
import com.ixnevex.cxengine.implement.filters.Size;
import com.ixnevex.cxengine.implement.filters.XRenderThread;
import com.ixnevex.cxengine.implement.filters.helper.FxGenerateCircle;
import com.ixnevex.cxengine.implement.filters.helper.FxGenerateRectangle;
import com.ixnevex.cxengine.implement.filters.helper.FxRenderFramebuffers;
import com.ixnevex.cxengine.implement.filters.helper.FxSimStencilOp;
import com.ixnevex.cxengine.implement.filters.helper.FxTexPassthough;
import com.ixnevex.cxengine.implement.filters.helper.FxYuvPlanarColorConvert;
import com.ixnevex.cxengine.implement.filters.helper.FxYuvSemiPlanarColorConvert;
import com.ixnevex.cxengine.implement.filters.transition.FxBlendFilter;

import junit.framework.AssertionFailedError;

import java.lang.ref.WeakReference;

/**
 * The engine's render thread: one EGL context, current on its own thread, that every effect, shader
 * and framebuffer is created and drawn on. A second thread (handlerBack) holds a context sharing its
 * objects, for frame conversion beside the renderer.
 */
public class CXRenderContext {
    /** The timeline's render size; the frames below are kept at this size. */
    public static Size renderSize = new Size(1280, 720);

    /**
     * Nothing in this class quits either handler thread, so after first use both live as long as
     * the process.
     */
    private static CXRenderContext instance_ = null;

    /**
     * Synchronized, so two threads calling this at once cannot each start a pair of handler
     * threads.
     */
    public static synchronized CXRenderContext instance() {
        if (instance_ == null) {
            instance_ = new CXRenderContext();
        }
        return instance_;
    }

    public static Size getRenderSize() {
        return renderSize;
    }

    /** Runs on the render thread and returns when done; inline when called on it. */
    public static void sync(Runnable runnable) {
        CXHelperKt.sync(instance().handler, runnable);
    }

    public static void async(Runnable runnable) {
        CXHelperKt.async(instance().handler, runnable);
    }

    /**
     * Handler.post always queues, even when called on the render thread itself. It returns false
     * when the looper is exiting.
     */
    public static boolean post(Runnable runnable) {
        return instance().handler.post(runnable);
    }

    /**
     * Removes only pending posts of this exact Runnable instance, so the caller must keep the
     * object it posted.
     */
    public static void removeCallbacks(Runnable runnable) {
        instance().handler.removeCallbacks(runnable);
    }

    /** GL calls need a current context on the calling thread. */
    public static void CheckContext() {
        // The null check guards the equals call. When no context is current, the usual answer is
        // EGL_NO_CONTEXT.
        EGLContext current = EGL14.eglGetCurrentContext();
        if (current == null || current.equals(EGL14.EGL_NO_CONTEXT)) {
            // AssertionFailedError is an Error rather than an Exception, so catch (Exception)
            // blocks let it through.
            throw new AssertionFailedError("no EGL context on " + Thread.currentThread().getName());
        }
    }

    public static void CheckError() {
        CXRenderUtilityKt.CheckError();
    }

    public static void GL_Error() {
        CXRenderUtilityKt.GL_Error();
    }

    /**
     * Both contexts are created with these flags, so the back context shares with one of the same
     * kind: recordable, with GLES3 tried first.
     */
    private static final int EGL_FLAGS = EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3;

    private final HandlerThread thread_;
    private final HandlerThread threadBack_;
    public final Handler handler;
    public final Handler handlerBack;

    /**
     * Starts as an empty reference, so a read before init gets null from get() instead of failing
     * on a null field.
     */
    public WeakReference<Context> context = new WeakReference<>(null);
    /**
     * Read and written only inside runnables run through sync on the render thread, so no lock
     * guards it.
     */
    private boolean initialized_ = false;

    public EglCore eglCore;
    public OffscreenSurface offscreenSurface;
    /** Decoder output is drawn flipped vertically when it is converted to RGBA. */
    public boolean flipDecodeOutput = false;

    /**
     * The four frames are created together, sized by initFrames, and sized again on each size
     * switch. They stay null until init has run.
     */
    public CXFramebuffer frontFrame;
    public CXFramebuffer backFrame;
    public CXFramebuffer outputFramebuffer;
    public CXFramebuffer outputFramebuffer2;
    /** The overlay drawing (CXEngineCGRender) handed to the editor's titles; none is set here. */
    public Object cgRender = null;

    public CXShader shaderAlphaTest;
    public CXShader shaderCircle;
    public CXShader shaderRectangle;
    public CXShader passthroughShader;
    public FxTexPassthough fxTexPassthough;
    public FxSimStencilOp fxSimStencilOp;
    public FxYuvSemiPlanarColorConvert fxConvertNV12;
    public FxYuvPlanarColorConvert fxConvertYuvPlanar;
    public FxRenderFramebuffers fxRenderFramebuffers;
    public FxBlendFilter fxBlendFilter;

    /**
     * getLooper blocks until each thread has prepared its looper, so both handlers can be used as
     * soon as the constructor returns.
     */
    private CXRenderContext() {
        thread_ = new HandlerThread("CXRenderContext");
        thread_.start();
        handler = new Handler(thread_.getLooper());
        threadBack_ = new HandlerThread("CXRenderContextBack");
        threadBack_.start();
        handlerBack = new Handler(threadBack_.getLooper());
    }

    /**
     * Returns the static size. switchRenderSize assigns that size on its caller's thread, so this
     * method reports the new size before the frames on the render thread have been resized.
     */
    public Size getCurrentRenderSize() {
        return renderSize;
    }

    /**
     * Creates the GL context and the shared shaders, filters and frames on the render thread. Later
     * calls only take the new context.
     */
    public void init(Context context) {
        // The application context is preferred. The passed context is kept only when it has no
        // application context, and it is held weakly either way.
        this.context = new WeakReference<>(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        sync(new Runnable() {
            @Override
            public void run() {
                // Prevents a second EglCore and duplicate shaders and frames; a repeat call
                // changes only the context reference above.
                if (initialized_) return;
                // A null share context gives a new root context, which the back thread below
                // shares.
                eglCore = new EglCore(null, EGL_FLAGS);
                offscreenSurface = new OffscreenSurface(eglCore, renderSize.getWidth_i(), renderSize.getHeight_i());
                // Must come before every GL call below, because capability queries, shader
                // compiles and framebuffer allocation all need this context current.
                offscreenSurface.makeCurrent();
                GLCapability.INSTANCE.initCapability();
                fxTexPassthough = new FxTexPassthough();

                // All four shaders are compiled here, during init, while the offscreen surface is
                // current. Each label names the shader it wraps.
                shaderAlphaTest = CXShader.Companion.crashOnShaderCompileFailure("alphaTest", () ->
                        new CXShader().init_shader(FxShaderCode.vertex_shader_input, ALPHA_TEST_FRAGMENT_SHADER));
                shaderCircle = CXShader.Companion.crashOnShaderCompileFailure("circle", () ->
                        new CXShader().init_shader(FxGenerateCircle.Companion.getVertexShader(), FxGenerateCircle.Companion.getFragmentShader()));
                shaderRectangle = CXShader.Companion.crashOnShaderCompileFailure("rectangle", () ->
                        new CXShader().init_shader(FxGenerateRectangle.Companion.getVertexShader(), FxGenerateRectangle.Companion.getFragmentShader()));
                passthroughShader = CXShader.Companion.crashOnShaderCompileFailure("passthrough", () ->
                        new CXShader().init_shader(FxShaderCode.vertex_shader_input, FxShaderCode.fragment_shader_passthrough));
                fxSimStencilOp = new FxSimStencilOp();
                fxConvertNV12 = new FxYuvSemiPlanarColorConvert();
                fxConvertYuvPlanar = new FxYuvPlanarColorConvert();
                fxRenderFramebuffers = new FxRenderFramebuffers();
                fxBlendFilter = new FxBlendFilter();

                // The frames are constructed here and given storage in initFrames, which
                // switchRenderSize calls again to resize them.
                frontFrame = new CXFramebuffer();
                backFrame = new CXFramebuffer();
                outputFramebuffer = new CXFramebuffer();
                outputFramebuffer2 = new CXFramebuffer();
                initFrames();
                // Set last, so if any step above throws, initialized_ stays false and a later init
                // call runs the whole setup again.
                initialized_ = true;
            }
        });
        // Runs only after the render thread's sync has returned, so this read of eglCore sees the
        // value written there. init waits for this block too before returning.
        CXHelperKt.sync(handlerBack, new Runnable() {
            @Override
            public void run() {
                // This is the only guard on the back thread's setup; unlike the render thread's
                // block, it does not check initialized_.
                if (XRenderThread.Companion.isRenderThread()) return;
                CXRenderThread back = new CXRenderThread(eglCore.getEglContext(), EGL_FLAGS);
                // The back thread's surface is 1 by 1, independent of renderSize, so
                // switchRenderSize never touches it.
                back.initialize(1, 1, false);
                back.setDisplayBufferHolder(new CXFramebuffer());
                back.setDisplayBuffer2Holder(new CXFramebuffer());
                XRenderThread.Companion.setCore(back);
            }
        });
    }

    /**
     * Sizes all four frames to the current renderSize. Both callers run it inside sync, with the
     * render context current.
     */
    private void initFrames() {
        int width = renderSize.getWidth_i();
        int height = renderSize.getHeight_i();
        frontFrame.init_framebuffer(null, width, height);
        backFrame.init_framebuffer(null, width, height);
        outputFramebuffer.init_framebuffer(null, width, height);
        outputFramebuffer2.init_framebuffer(null, width, height);
    }

    /** Changes the render size and resizes the shared frames to it. */
    public void switchRenderSize(final int width, final int height) {
        // The size is assigned on the calling thread before the frames follow on the render
        // thread.
        renderSize = new Size(width, height);
        sync(new Runnable() {
            @Override
            public void run() {
                // Before init there are no frames to resize. For example, switchRenderSize(1920,
                // 1080) called before init only stores the size, and init then allocates four
                // 1920x1080 frames.
                if (initialized_) initFrames();
            }
        });
    }

    /** The effect's picture drawn from bitmap, as a new bitmap of the same size. */
    public Bitmap renderToBitmap(CXEFxObject fx, Bitmap bitmap) {
        return CXRenderUtilityKt.renderToBitmap(fx, bitmap);
    }

    /** Draws framebuffer through the pipeline's filters into its targets, on the render thread. */
    public void renderWithPipeline(final CXRenderPipeline pipeline, final CXFramebuffer framebuffer) {
        sync(new Runnable() {
            @Override
            public void run() {
                // The offscreen surface is made current before every pipeline run rather than
                // assumed to be current since init.
                offscreenSurface.makeCurrent();
                pipeline.render(framebuffer);
            }
        });
    }

    /** Keeps the fragments whose mask alpha is at least one half; used to stamp the stencil. */
    private static final String ALPHA_TEST_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    if (color.a < 0.5) discard;\n"
            + "    gl_FragColor = color;\n"
            + "}\n";
}
