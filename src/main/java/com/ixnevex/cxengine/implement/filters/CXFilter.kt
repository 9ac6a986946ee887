/*
 * Base class for single-shader image filters that draw one or more input framebuffers into a
 * target framebuffer. renderToTarget sets the uniforms and texture orientation from the inputs,
 * binds the target and calls internalRenderFunction, which defaults to basicRender drawing a quad
 * with the shader. When a mask is set, the filter either renders into a temporary copy and
 * composes the result with fxSimStencilOp, or draws through a stencil built from the mask.
 * renderFramebuffer_ is the state shared across the pass: it is set only while renderToTarget
 * runs.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext
import com.ixnevex.cxengine.implement.render.CXRenderState

import java.nio.FloatBuffer

abstract class CXFilter(desc: CXEFxFilterDescription? = null) : CXFilterBase(desc){

    /**当前滤镜绑定的FrameBuffer---------------------------------------*/
    var renderFramebuffer_: CXFramebuffer? = null
    /**
     * Throws outside renderToTarget, because renderFramebuffer_ is null before the pass starts and
     * is set back to null when it ends.
     */
    val renderFramebuffer get() = renderFramebuffer_!!
    /**-----------------------------------------------------------------*/

    //<editor-fold desc="几种渲染方式" >
    /**
     * 最小化的渲染操作
     */
    open fun basicRender(inputFramebuffer: CXFramebuffer, textureProperties: Array<CXInputTextureProperties>) {
        // When cleanBuffer is false, the quad is drawn over whatever the bound framebuffer already
        // holds.
        if (cleanBuffer) {
            clearFrameBuffer(Color.black)
        }

        renderQuad(shader, standardImageVertices, textureProperties, uniformSettings)
    }

    open fun postRender() {

    }
    //</editor-fold>

    /**
     * 渲染基础流程
     *
     * 1、配置与输入帧相关的uniform
     * 2、准备输入纹理参数
     * 3、绑定目标Framebuffer
     * 4、按蒙层情况执行渲染主函数 internalRenderFunction
     * 5、postRender，渲染完成
     */
    override fun renderToTarget(target: CXFramebuffer, framebuffers: Array<CXFramebuffer>): Int {
        CXRenderContext.CheckContext()
        CXRenderContext.CheckError()

        // Set before binding so internalRenderFunction can reach the current target through
        // renderFramebuffer.
        this.renderFramebuffer_ = target

        // Only the first input sets the aspect ratio; any further inputs affect only the texture
        // properties.
        configureFramebufferSpecificUniforms(framebuffers[0])
        val inputTextureProperties = initialTextureProperties(framebuffers)

        val target_bindable = target as CXBindAble
        target_bindable.bind()

        // The mask is read into a local once, so the branch below sees the same framebuffer even
        // if maskFrameBuffer changes during the pass.
        val mask = maskFrameBuffer
        // 存在蒙层Buffer时
        if (mask != null) {
            // Mask以外的区域保留原图
            if (drawUnmodifiedImageOutsideOfMask) {
                // The copy is taken from the shared cache at the size of the first input and is
                // handed back to the cache after composition.
                val fcache = CXFramebufferCache
                val framebufferCopy = fcache.frameBufferCache.malloc()
                framebufferCopy.init_framebuffer(null, framebuffers[0].width, framebuffers[0].height)
                val framebufferCopy_bindable = framebufferCopy as CXBindAble
                framebufferCopy_bindable.bind()

                // Render Operation;
                renderFramebuffer_ = framebufferCopy
                // While this call runs, renderFramebuffer points at the copy, so subclasses see
                // the framebuffer they are actually drawing into.
                this.internalRenderFunction(framebuffers[0], inputTextureProperties);
                renderFramebuffer_ = target


                framebufferCopy_bindable.unbind()

                // Combines the filtered copy, the unfiltered first input and the mask into the
                // target, so pixels outside the mask keep the original image.
                CXRenderContext.instance().fxSimStencilOp.renderToTarget(target, arrayOf(framebufferCopy, framebuffers[0], maskFrameBuffer!!))

                // 回收Buffer；
                fcache.free(framebufferCopy)
            } else {
                // Without the copy, the stencil limits drawing to the mask and the target keeps
                // its old contents outside it.
                renderStencilMaskFromFramebuffer(mask)
                this.internalRenderFunction(framebuffers[0], inputTextureProperties);
                disableStencil()
            }
        } else {
            this.internalRenderFunction(framebuffers[0], inputTextureProperties);
        }

        target_bindable.unbind()

        // The output carries the timestamp of the first input, so frame timing passes through each
        // filter.
        target.presentTimeUs = framebuffers[0].presentTimeUs
        postRender()

        renderFramebuffer_ = null
        return 0;
    }

    // 在渲染上下文中异步释放资源
    override fun reset() {
        // Deferred to the render context so the GL objects are deleted on the thread that owns
        // them.
        CXRenderContext.async {
            shader.reset()
            if(maskFrameBuffer != null) maskFrameBuffer!!.reset()
        }
    }

    override fun updateRenderState(renderState: CXRenderState) {
    }

    //<editor-fold desc="供实现类的私有函数-------------------------------------">

    /** 通过 Shader.init_shader() 加载着色器 **/
    constructor(vertex_shader: String = FxShaderCode.vertex_shader_input, fragment_shader: String) : this(null, vertex_shader, fragment_shader)

    /**
     * The shader is bound only long enough to look up uniforms; usesAspectRatio is true only when
     * the shader declares aspectRatio, which gives a location of 0 or above.
     */
    constructor(desc: CXEFxFilterDescription?, vertex_shader: String = FxShaderCode.vertex_shader_input, fragment_shader: String) : this(desc) {
        val able = shader.init_shader(vertex_shader, fragment_shader) as CXBindAble?
        able?.bind()
        usesAspectRatio = shader.get_uniform_location("aspectRatio") >= 0
        able?.unbind()
    }

    var maskFrameBuffer: CXFramebuffer? = null

    var texcoordFloatBuffer: FloatBuffer? = null

    val shader: CXShader = CXShader()
    val uniformSettings: ShaderUniformSettings = ShaderUniformSettings()
    var backgroundColor: Color = Color.black

    var cleanBuffer: Boolean = true
    /**
     * True by default, so a masked filter uses the copy-and-compose path unless a subclass or
     * caller turns this off.
     */
    var drawUnmodifiedImageOutsideOfMask: Boolean = true

    var usesAspectRatio: Boolean = false
    // 覆写旋转
    var overriddenOutputRotation: Rotation? = null

    /**
     * Falls back to noRotation, while configureFramebufferSpecificUniforms falls back to the
     * rotation that brings the input upright.
     */
    open val imageRotation: Rotation
        get() = overriddenOutputRotation ?: Rotation.noRotation

    fun setRotation(rotation: Rotation?) {
        overriddenOutputRotation = rotation
    }

    open fun configureFramebufferSpecificUniforms(inputFramebuffer: CXFramebuffer) {
        if (usesAspectRatio) {
            // With no override, a landscape input gets the rotation that turns it to portrait, and
            // the aspect ratio is computed for that rotated size.
            val outputRotation: Rotation = overriddenOutputRotation
                ?: inputFramebuffer.orientation.rotationNeededForOrientation(ImageOrientation.portrait)
            uniformSettings.set("aspectRatio", inputFramebuffer.aspectRatioForRotation(outputRotation))
        }
    }

    open fun initialTextureProperties(inputFramebuffers: Array<CXFramebuffer>): Array<CXInputTextureProperties> {
        // Entries start as placeholders; every index is then replaced by one of the loops below.
        var currentTextureProperties = Array(inputFramebuffers.size) {
            CXInputTextureProperties(0)
        }
        // One override rotation applies to every input; without it, each input is mapped to
        // portrait from its own orientation.
        if (overriddenOutputRotation != null) {
            for(i in inputFramebuffers.indices) {
                val inputFramebuffer = inputFramebuffers[i]
                currentTextureProperties[i] = inputFramebuffer.texturePropertiesForOutputRotation(overriddenOutputRotation!!)
            }
        }else {
            for(i in inputFramebuffers.indices) {
                val inputFramebuffer = inputFramebuffers[i]
                currentTextureProperties[i] = inputFramebuffer.texturePropertiesForTargetOrientation(ImageOrientation.portrait)
            }
        }
        return currentTextureProperties
    }

    /**
     * Subclasses override this to change how the pass draws; the target is already bound and
     * renderFramebuffer is set.
     */
    open fun internalRenderFunction(inputFramebuffer: CXFramebuffer, textureProperties: Array<CXInputTextureProperties>) {
        this.basicRender(inputFramebuffer, textureProperties)
    }
    //</editor-fold >
}
