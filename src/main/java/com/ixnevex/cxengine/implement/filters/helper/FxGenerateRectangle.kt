/*
 * Fills the drawn shape with the single rectangleColor uniform.
 */
package com.ixnevex.cxengine.implement.filters.helper

import com.ixnevex.cxengine.implement.filters.CXSource

/**
 *
 *      生成纯色矩形
 *
 */
class FxGenerateRectangle() : CXSource(
    vertexShader,
    fragmentShader
) {

    init {
        shader.bind()
        shader.set_uniform("inputImageTexture", 0)
        shader.unbind()
    }

    companion object {
        /**
         * Maps x and y from the 0 to 1 range into clip space, so 0 becomes -1, 0.5 becomes 0 and 1
         * becomes 1, while z and w pass through.
         */
        val vertexShader = """
        attribute vec4 position;

        void main()
        {
            vec4 pos = vec4(position.x*2.0-1.0, position.y*2.0-1.0, position.z, position.w);
            gl_Position = pos;
        }
        """

        val fragmentShader = """
        uniform lowp vec4 rectangleColor;

        void main()
        {
            gl_FragColor = rectangleColor;
        }
        """
    }
}
