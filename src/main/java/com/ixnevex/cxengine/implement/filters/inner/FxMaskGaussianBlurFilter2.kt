package com.ixnevex.cxengine.implement.filters.inner

import android.util.Log

import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask
import com.ixnevex.cxedata.interfaces.Fx.CXEFxGaussianBlurDataInterface
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMask
import com.ixnevex.cxengine.helper.CXBindAble
import com.ixnevex.cxengine.implement.filters.CXFilter
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache
import com.ixnevex.cxengine.implement.filters.CXInputTextureProperties
import com.ixnevex.cxengine.implement.filters.Color
import com.ixnevex.cxengine.implement.filters.FxMaskFilterDescription
import com.ixnevex.cxengine.implement.filters.ImageOrientation
import com.ixnevex.cxengine.implement.filters.Rotation
import com.ixnevex.cxengine.implement.filters.Size
import com.ixnevex.cxengine.implement.filters.renderCircle
import com.ixnevex.cxengine.implement.filters.renderQuad
import com.ixnevex.cxengine.implement.filters.renderRectangle
import com.ixnevex.cxengine.implement.filters.standardImageVertices
import com.ixnevex.cxengine.implement.render.CXFramebuffer
import com.ixnevex.cxengine.implement.render.CXRenderContext

import kotlin.math.absoluteValue
import kotlin.math.max

class FxMaskGaussianBlurFilter2 : CXFilter(description), CXEFxGaussianBlurDataInterface {
  var blurRadiusInPixels = 5.0
  private var blurRadiusPixels_: Float = 1.0f

  var blurRadiusPixels: Float
    get() = blurRadiusPixels_
    set(value) {
      // Changes under 0.00001 are ignored. Larger ones rebuild both shaders through
      // CXRenderContext.async, so the new radius takes effect only after that task runs.
      if ((blurRadiusPixels_ - value).absoluteValue > 0.00001) {
        CXRenderContext.async(Runnable {
          blurRadiusInPixels = max(value.toDouble(), 1.0)

          // Only sigma is used here; the downsampling result is discarded.
          val (sigma, _) = sigmaAndDownsamplingForBlurRadius(blurRadiusInPixels, 8.0)
          val radius = pixelRadiusForBlurSigma(sigma)

          val vertexShader = vertexShaderForOptimizedGaussianBlurOfRadius(radius, sigma)
          val fragmentShader = fragmentShaderForOptimizedGaussianBlurOfRadius(radius, sigma)

          // The current program is reset before the replacement is compiled into the same shader
          // object.
          shader.reset_shader()
          shader.init_shader(vertexShader, fragmentShader)

          Log.i("GaussBlur.V", vertexShader)
          Log.i("GaussBlur.F", fragmentShader)
        })
      }
    }

  /**
   * blurSize is blurRadiusInPixels / 10. Setting 0.5 gives 5 pixels, and anything below 0.1 is
   * clamped to 1 pixel.
   */
  var blurSize: Double
    get() = blurRadiusInPixels / 10.0
    set(value) {
      if ((blurSize - value).absoluteValue > 0.00001) {
        CXRenderContext.async(Runnable {
          blurRadiusInPixels = max(value * 10.0, 1.0)

          val (sigma, _) = sigmaAndDownsamplingForBlurRadius(blurRadiusInPixels, 8.0)
          val radius = pixelRadiusForBlurSigma(sigma)

          val vertexShader = vertexShaderForOptimizedGaussianBlurOfRadius(radius, sigma)
          val fragmentShader = fragmentShaderForOptimizedGaussianBlurOfRadius(radius, sigma)

          shader.reset_shader()
          shader.init_shader(vertexShader, fragmentShader)

          Log.i("GaussBlur.V", vertexShader)
          Log.i("GaussBlur.F", fragmentShader)
        })
      }
    }

  init {
    // The starting shaders take sigma 2.0 directly instead of the sigma the setters derive from
    // the radius.
    val radius = pixelRadiusForBlurSigma(Math.round(5.0).toDouble())

    val vertexShader = vertexShaderForOptimizedGaussianBlurOfRadius(radius, 2.0)
    val fragmentShader = fragmentShaderForOptimizedGaussianBlurOfRadius(radius, 2.0)

    shader.init_shader(vertexShader, fragmentShader)
    // Texture unit 0 supplies the input image.
    uniformSettings["inputImageTexture"] = 0
    cleanBuffer = false
  }

  override fun renderToTarget(
    target: CXFramebuffer,
    framebuffers: Array<CXFramebuffer>
  ): Int {
    // The mask is drawn once and kept until the mask shape changes
    if (this.maskFrameBuffer == null) {
      // A rectangle mask wins over a circle. With neither set, no mask framebuffer is created. The
      // mask is sized to the target's width and height.
      val _rectangle = rectangleMaskBacking
      if (_rectangle != null) {
        this.maskFrameBuffer = this.maskFrameBuffer ?: CXFramebuffer()
        this.maskFrameBuffer!!.init_framebuffer(null, target.width, target.height)
        val position = _rectangle.topLeft
        val size = _rectangle.size
        renderRectangle(this.maskFrameBuffer!!, position, size, Color.white, Color.black)
      } else {
        val _circle = circleMaskBacking
        if (_circle != null) {
          this.maskFrameBuffer = this.maskFrameBuffer ?: CXFramebuffer()
          this.maskFrameBuffer!!.init_framebuffer(null, target.width, target.height)

          renderCircle(
            this.maskFrameBuffer!!,
            _circle.radius,
            _circle.center,
            Color.white,
            Color.black
          )
        }
      }
    }

    return super.renderToTarget(target, framebuffers)
  }

  override fun internalRenderFunction(
    inputFramebuffer: CXFramebuffer,
    textureProperties: Array<CXInputTextureProperties>
  ) {
    val rotation = overriddenOutputRotation
      ?: inputFramebuffer.orientation.rotationNeededForOrientation(ImageOrientation.portrait)
    val size = renderFramebuffer.size
    // First pass renders into a temporary framebuffer from the cache
    val separableFramebuffer = CXFramebufferCache.malloc(inputFramebuffer.width, inputFramebuffer.height)
    (separableFramebuffer as? CXBindAble)?.bind()
    // The texel size follows the rotation, so the first pass steps in output orientation.
    val widthToUseForTexelSize: Size = inputFramebuffer.initialStageTexelSize(rotation)

    uniformSettings["texelWidth"] = widthToUseForTexelSize.width * 1.0f
    uniformSettings["texelHeight"] = widthToUseForTexelSize.height * 1.0f
    renderQuad(shader, standardImageVertices, textureProperties, uniformSettings)

    (separableFramebuffer as? CXBindAble)?.unbind()

    (renderFramebuffer as? CXBindAble)?.bind()

    // Second pass samples the temporary result horizontally only
    val bind_size = this.renderFramebuffer.texelSize(Rotation.noRotation)
    uniformSettings["texelWidth"] = bind_size.width * 1.0f
    // A zero height limits sampling to the horizontal axis.
    uniformSettings["texelHeight"] = 0.0f

    val props = separableFramebuffer.texturePropertiesForOutputRotation(Rotation.noRotation)
    renderQuad(
      shader,
      standardImageVertices,
      arrayOf(props),
      uniformSettings
    )

    (renderFramebuffer as? CXBindAble)?.unbind()

    // The temporary buffer goes back to the cache only after the second pass has read from it.
    CXFramebufferCache.free(separableFramebuffer)
  }

  private var rectangleMaskBacking : CXEFxRectangleMask? = null
  override fun getRectangleMask(): CXEFxRectangleMask? = rectangleMaskBacking

  override fun setRectangleMask(rectangleMask: CXEFxRectangleMask) {
    rectangleMaskBacking = rectangleMask
    // Only one mask shape is kept, so setting a rectangle drops the circle.
    circleMaskBacking = null

    // Clearing the mask framebuffer on the render context makes the next renderToTarget redraw it
    // with the new shape.
    CXRenderContext.async(Runnable {
      this.maskFrameBuffer?.reset()
      this.maskFrameBuffer = null
    })
  }

  private var circleMaskBacking : CXEFxCircleMask? = null
  override fun getCircleMask(): CXEFxCircleMask? = circleMaskBacking

  override fun setCircleMask(circleMask: CXEFxCircleMask) {
    rectangleMaskBacking = null
    circleMaskBacking = circleMask

    CXRenderContext.async(Runnable {
      this.maskFrameBuffer?.reset()
      this.maskFrameBuffer = null
    })
  }

  /**
   * Falls back to "none" when there is no description.
   */
  override fun getName(): String = this.description?.name ?: "none"

  /**
   * This and setSimpleParamCtrl both drive the blurSize scale, not a pixel radius.
   */
  override fun setBlurRadius(tileSize: Float) {
    blurSize = tileSize.toDouble()
  }

  override fun getBlurRadius(): Float = blurSize.toFloat()

  override fun setSimpleParamCtrl(simpleParamCtrl: Float) {
    blurSize = simpleParamCtrl.toDouble()
  }

  override fun getSimpleParamCtrl(): Float = blurSize.toFloat()

  companion object {
    val description = FxMaskFilterDescription("GaussianBlur") { FxMaskGaussianBlurFilter2() }
  }
}
