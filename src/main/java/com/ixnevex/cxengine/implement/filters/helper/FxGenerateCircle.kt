/*
 * Draws a solid circle over a background color, choosing the color per fragment by the distance
 * from center to the interpolated position2 attribute.
 */
package com.ixnevex.cxengine.implement.filters.helper

import com.ixnevex.cxengine.implement.filters.CXSource

/**
 *
 *      生成圆形图案
 *
 */
class FxGenerateCircle() : CXSource(
    vertexShader,
    fragmentShader
) {

    companion object {
        val vertexShader = """
        attribute vec4 position;
        attribute vec4 position2;
        varying vec2 currentPosition;

        void main()
        {
            currentPosition = vec2(position2.x, position2.y);
            gl_Position = position;
        }
        """

        /**
         * step gives 1 when the distance is at most radius, so mix picks circleColor inside the
         * circle and on its edge and backgroundColor outside, with no soft edge.
         */
        val fragmentShader = """
        uniform lowp vec4 circleColor;
        uniform lowp vec4 backgroundColor;
        uniform highp vec2 center;
        uniform highp float radius;

        varying highp vec2 currentPosition;

        void main()
        {
            highp float distanceFromCenter = distance(center, currentPosition);
            highp float checkForPresenceWithinCircle = step(distanceFromCenter, radius);

            gl_FragColor = mix(backgroundColor, circleColor, checkForPresenceWithinCircle);
        }
        """
    }
}
