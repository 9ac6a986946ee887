/*
 * Runs a two-pass separable Gaussian blur whose shaders are generated as text from a blur size,
 * and keeps a rectangle or circle mask drawn into a framebuffer. Changing the size recomputes
 * sigma, a sample radius, normalized weights and paired offsets through the top-level helpers,
 * then rebuilds the shader on the render context. Rendering first draws the mask if it has been
 * cleared and then defers to the base class render, while internalRenderFunction does the two blur
 * passes through a cached temporary framebuffer. Each mask setter keeps only one shape and clears
 * the drawn mask, so the next render redraws it.
 */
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
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class FxMaskGaussianBlurFilter2 : CXFilter(description), CXEFxGaussianBlurDataInterface {
  /**
   * This is the radius in pixels currently built into the shaders. It changes only inside the
   * queued shader rebuilds, and blurSize is derived from it.
   */
  var blurRadiusInPixels = 5.0
  /**
   * Holds the last value given to blurRadiusPixels and is stored at once, whereas
   * blurRadiusInPixels changes only when the queued rebuild runs.
   */
  private var blurRadiusPixels_: Float = 1.0f

  var blurRadiusPixels: Float
    get() = blurRadiusPixels_
    set(value) {
      // Changes smaller than 0.00001 are ignored, so repeated equal writes do not rebuild the
      // shaders.
      if ((blurRadiusPixels_ - value).absoluteValue > 0.00001) {
        blurRadiusPixels_ = value
        // The rebuild runs on the render context, which is where the shader program is reset and
        // created again.
        CXRenderContext.async(Runnable {
          // Clamping to at least 1 keeps sigma at or above 1. That makes pixelRadiusForBlurSigma
          // return a positive radius (sigma 1 gives 4), so the shader builders' radius > 0
          // assertion holds.
          blurRadiusInPixels = max(value.toDouble(), 1.0)

          // Only sigma is used and the downsampling factor is dropped, so radii above 8 pixels are
          // blurred with sigma 8 and no downsampling.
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

  /**
   * The public size is a tenth of the pixel radius. Setting 2.0 gives blurRadiusInPixels 20;
   * sigmaAndDownsamplingForBlurRadius caps this at sigma 8, and pixelRadiusForBlurSigma turns that
   * into radius 18.
   */
  var blurSize: Double
    get() = blurRadiusInPixels / 10.0
    set(value) {
      // The comparison reads blurRadiusInPixels, so it is made against the last applied size, not
      // against a value still waiting in the render queue.
      if ((blurSize - value).absoluteValue > 0.00001) {
        CXRenderContext.async(Runnable {
          // Any value below 0.1 maps to the 1-pixel minimum.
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
    // The starting shaders use the same sigma the setters derive from the radius.
    val (sigma, _) = sigmaAndDownsamplingForBlurRadius(blurRadiusInPixels, 8.0)
    val radius = pixelRadiusForBlurSigma(sigma)

    val vertexShader = vertexShaderForOptimizedGaussianBlurOfRadius(radius, sigma)
    val fragmentShader = fragmentShaderForOptimizedGaussianBlurOfRadius(radius, sigma)

    // The constructor builds the shader directly instead of queuing it. With the default 5 pixels,
    // sigma 5 gives sample radius 12, six paired offsets and 13 varyings.
    shader.init_shader(vertexShader, fragmentShader)
    // The sampler reads from texture unit 0.
    uniformSettings["inputImageTexture"] = 0
    cleanBuffer = false
  }

  override fun renderToTarget(
    target: CXFramebuffer,
    framebuffers: Array<CXFramebuffer>
  ): Int {
    // The mask is drawn once and kept until the mask shape changes
    if (this.maskFrameBuffer == null) {
      // The rectangle is checked first, but each mask setter clears the other shape, so at most
      // one is set. If neither is set, no mask framebuffer is created.
      val _rectangle = rectangleMaskBacking
      if (_rectangle != null) {
        this.maskFrameBuffer = this.maskFrameBuffer ?: CXFramebuffer()
        // The mask buffer is sized to the current target and drawn as a white shape on a black
        // background.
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
    // Uses the overridden output rotation when one is set; otherwise it uses the rotation that
    // brings the input to portrait, and that rotation decides the first pass's texel step.
    val rotation = overriddenOutputRotation
      ?: inputFramebuffer.orientation.rotationNeededForOrientation(ImageOrientation.portrait)
    // First pass renders into a temporary framebuffer from the cache
    val separableFramebuffer = CXFramebufferCache.malloc(inputFramebuffer.width, inputFramebuffer.height)
    (separableFramebuffer as? CXBindAble)?.bind()
    // Both texel components for the first pass come from the input framebuffer for this rotation,
    // so the step direction follows what initialStageTexelSize returns.
    val widthToUseForTexelSize: Size = inputFramebuffer.initialStageTexelSize(rotation)

    uniformSettings["texelWidth"] = widthToUseForTexelSize.width * 1.0f
    uniformSettings["texelHeight"] = widthToUseForTexelSize.height * 1.0f
    renderQuad(shader, standardImageVertices, textureProperties, uniformSettings)

    (separableFramebuffer as? CXBindAble)?.unbind()

    (renderFramebuffer as? CXBindAble)?.bind()

    // Second pass samples the temporary result horizontally only
    val bind_size = this.renderFramebuffer.texelSize(Rotation.noRotation)
    uniformSettings["texelWidth"] = bind_size.width * 1.0f
    // A zero height makes singleStepOffset purely horizontal in the generated vertex shader.
    uniformSettings["texelHeight"] = 0.0f

    val props = separableFramebuffer.texturePropertiesForOutputRotation(Rotation.noRotation)
    renderQuad(
      shader,
      standardImageVertices,
      arrayOf(props),
      uniformSettings
    )

    (renderFramebuffer as? CXBindAble)?.unbind()

    // The temporary framebuffer goes back to the cache only after the second pass has sampled it.
    CXFramebufferCache.free(separableFramebuffer)
  }

  private var rectangleMaskBacking : CXEFxRectangleMask? = null
  override fun getRectangleMask(): CXEFxRectangleMask? = rectangleMaskBacking

  /**
   * Stores the rectangle and drops any circle. It then queues clearing of the drawn mask on the
   * render context, so renderToTarget redraws the mask on its next call.
   */
  override fun setRectangleMask(rectangleMask: CXEFxRectangleMask) {
    rectangleMaskBacking = rectangleMask
    circleMaskBacking = null

    CXRenderContext.async(Runnable {
      this.maskFrameBuffer?.reset()
      this.maskFrameBuffer = null
    })
  }

  private var circleMaskBacking : CXEFxCircleMask? = null
  override fun getCircleMask(): CXEFxCircleMask? = circleMaskBacking

  /**
   * Works like setRectangleMask with the two shapes swapped.
   */
  override fun setCircleMask(circleMask: CXEFxCircleMask) {
    rectangleMaskBacking = null
    circleMaskBacking = circleMask

    CXRenderContext.async(Runnable {
      this.maskFrameBuffer?.reset()
      this.maskFrameBuffer = null
    })
  }

  override fun getName(): String = this.description?.name ?: "none"

  /**
   * The value goes through blurSize, so it is multiplied by 10 to get pixels.
   */
  override fun setBlurRadius(tileSize: Float) {
    blurSize = tileSize.toDouble()
  }

  override fun getBlurRadius(): Float = blurSize.toFloat()

  /**
   * Uses the same ×10 scaling as setBlurRadius.
   */
  override fun setSimpleParamCtrl(simpleParamCtrl: Float) {
    blurSize = simpleParamCtrl.toDouble()
  }

  override fun getSimpleParamCtrl(): Float = blurSize.toFloat()

  companion object {
    val description = FxMaskFilterDescription("GaussianBlur") { FxMaskGaussianBlurFilter2() }
  }
}

/**
 * Rounds the radius to whole pixels. Above the limit, unless override is set, it returns the limit
 * as sigma and the ratio as the downsampling factor; for example, radius 20 with limit 8 gives (8,
 * 2.5). Otherwise it returns (pixels, null).
 */
private fun sigmaAndDownsamplingForBlurRadius(radius: Double, limit: Double, override: Boolean = false): blursizing {
    val pixels = Math.round(radius).toFloat().toDouble()

    if (pixels > limit && !override) {
        return blursizing(limit, pixels / limit)
    }

    return blursizing(pixels, null)
}

/**
 * Finds the distance at which the Gaussian density falls to 1/256, solving for r in
 * exp(−r²/2σ²)/sqrt(2πσ²) = 1/256. Any sigma below 1 gives 0.
 */
fun pixelRadiusForBlurSigma(sigma: Double): Int {
    var pixelRadius = 0

    if (sigma >= 1.0) {
        //calculate the pixel radius
        var value = (-2.0 * sigma.pow(2) * ln(sqrt(2.0 * Math.PI * sigma.pow(2)) * 1.0 / 256.0))
        // For example, with sigma 5 the value is about 150.8, and its root, 12.28, floors to 12.
        value = floor(sqrt(value))
        pixelRadius = value.toInt()
        // Adding pixelRadius % 2 rounds odd radii up to even, for example 3 to 4. The pairing in
        // the shader builders relies on this so that index 2n stays within the weights array.
        pixelRadius += pixelRadius % 2
    }

    return pixelRadius
}

/**
 * Returns radius + 1 one-sided weights, normalized so that the center weight plus twice every
 * other weight sums to 1, because each non-center weight is sampled on both sides.
 */
fun standardGaussianWeightsForRadius(blurRadius: Int, sigma: Double): DoubleArray {
    val weights = DoubleArray(blurRadius + 1)
    var sumOfWeights = 0.0

    for (index in 0..blurRadius) {
        var value = (1.0 / sqrt(2.0 * Math.PI * sigma.pow(2)) * exp(-index.toDouble().pow(2) / (2.0 * sigma.pow(2))))
        weights[index] = value

        if (index != 0) {
            value *= 2.0
        }
        sumOfWeights += value
    }
    for (index in 0..blurRadius) {
        weights[index] = weights[index + 0] / sumOfWeights
    }
    return weights
}

/**
 * Merges each pair of neighboring taps 2i+1 and 2i+2 into one sample at their weight-averaged
 * position, so linear texture filtering blends both in one fetch. For example, radius 12 gives 6
 * offsets.
 */
fun optimizedGaussianOffsetsForRadius(blurRadius: Int, sigma: Double): DoubleArray {
    val standardWeights = standardGaussianWeightsForRadius(blurRadius, sigma)
    // The pair count is radius/2 rounded up and capped at 7, which keeps the varying array at 15
    // entries or fewer.
    val optimizedPixelRadius = min((blurRadius / 2 + (blurRadius % 2)), 7)
    val interOptimizedOffsets = DoubleArray(optimizedPixelRadius)

    for (index in 0..optimizedPixelRadius - 1) {
        val firstWeight = standardWeights[index * 2 + 1]
        val secondWeight = standardWeights[index * 2 + 2]
        val optimizedWeight = firstWeight + secondWeight
        val offset = (index.toFloat() * 2.0)
        // If the two weights were equal, the first pair's offset would be 1.5; in practice the
        // position leans toward the heavier, inner tap.
        interOptimizedOffsets[index] = (firstWeight * (offset + 1.0) + secondWeight * (offset + 2.0)) / optimizedWeight
    }

    return interOptimizedOffsets
}

/**
 * Emits a vertex shader that precomputes the sample coordinates. Index 0 is the center, and each
 * pair gets +offset and −offset along singleStepOffset, whose direction is set by the texelWidth
 * and texelHeight uniforms.
 */
fun vertexShaderForOptimizedGaussianBlurOfRadius(radius: Int, sigma: Double): String {
    assert(radius > 0)
    val optimizedOffsets = optimizedGaussianOffsetsForRadius(radius, sigma)
    var numberOfOptimizedOffsets = optimizedOffsets.size
    var shaderString =
    """
    attribute vec4 position;
    attribute vec4 inputTextureCoordinate;

    uniform float texelWidth;
    uniform float texelHeight;

    varying vec2 blurCoordinates[${numberOfOptimizedOffsets * 2 + 1}];

    void main(){
        gl_Position = position;

        vec2 singleStepOffset = vec2(texelWidth, texelHeight);
    """

    shaderString += """
        blurCoordinates[0] = inputTextureCoordinate.xy;
    """
    for (index in 0..numberOfOptimizedOffsets - 1) {
        shaderString += """
        blurCoordinates[${index * 2 + 1}] = inputTextureCoordinate.xy + singleStepOffset * ${optimizedOffsets[index]};
        blurCoordinates[${index * 2 + 2}] = inputTextureCoordinate.xy - singleStepOffset * ${optimizedOffsets[index]};
        """
    }
    shaderString += """
    }
    """

    return shaderString
}

/**
 * Emits the matching fragment shader: the center weight times the center sample, then each paired
 * weight applied to both mirrored coordinates. For example, radius 18 needs 9 pairs, so pairs 7
 * and 8 are read from offsets computed here.
 */
fun fragmentShaderForOptimizedGaussianBlurOfRadius(radius: Int, sigma: Double): String {
    assert(radius > 0)
    val standardWeights = standardGaussianWeightsForRadius(radius, sigma)
    // This pair count must match the vertex shader's count so that the two varying array sizes
    // agree.
    val calculatedSampleRadius = radius / 2 + (radius % 2)
    val numberOfOptimizedOffsets = min(calculatedSampleRadius, 7)

    var shaderString =
    """
    uniform sampler2D inputImageTexture;
    uniform highp float texelWidth;
    uniform highp float texelHeight;

    varying highp vec2 blurCoordinates[${numberOfOptimizedOffsets * 2 + 1}];

    void main()
    {
        lowp vec4 sum = vec4(0.0);
    """

    shaderString += """
        sum += texture2D(inputImageTexture, blurCoordinates[0]) * ${standardWeights[0]};
    """

    for (index in 0..numberOfOptimizedOffsets - 1) {
        val firstWeight = standardWeights[index * 2 + 1]
        val secondWeight = standardWeights[index * 2 + 2]
        val optimizedWeight = firstWeight + secondWeight

        shaderString += """
        sum += texture2D(inputImageTexture, blurCoordinates[${index * 2 + 1}]) * $optimizedWeight;
        sum += texture2D(inputImageTexture, blurCoordinates[${index * 2 + 2}]) * $optimizedWeight;
        """
    }

    // singleStepOffset is declared only when the extra reads below use it.
    if (calculatedSampleRadius > numberOfOptimizedOffsets) {
        shaderString += """
        highp vec2 singleStepOffset = vec2(texelWidth, texelHeight);
        """
    }
    //If the number of required samples exceeds the amount we can pass in via varyings, we have to do dependent texture reads in the fragment shader
    for (offset in numberOfOptimizedOffsets..calculatedSampleRadius - 1) {
        val firstWeight = standardWeights[offset * 2 + 1]
        val secondWeight = standardWeights[offset * 2 + 2]
        val combinedWeight = firstWeight + secondWeight
        val combinedOffset = (offset * 2.0)
        // Uses the same weighted-position formula as optimizedGaussianOffsetsForRadius.
        val optimizedOffset = (firstWeight * (1.0 + combinedOffset) + secondWeight * (combinedOffset + 2.0)) / combinedWeight

        shaderString += """
        sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * $optimizedOffset) * $combinedWeight;
        sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * $optimizedOffset) * $combinedWeight;
        """
    }
    // With an even radius, the taps cover every normalized weight, so the sum keeps the image's
    // overall brightness.
    shaderString += """
        gl_FragColor = sum;
    }
    """

    return shaderString;
}
