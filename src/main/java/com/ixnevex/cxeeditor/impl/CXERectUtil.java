/*
 * Static helpers that change a RectF in place: one scales it about its own centre, the other moves
 * it so its centre turns about a pivot.
 */
package com.ixnevex.cxeeditor.impl;

import android.graphics.RectF;

class CXERectUtil {

    /**
     * @param rectF
     * @param scale >1放大    <1缩小
     */
    public static void scaleRect(RectF rectF, float scale) {
        float width = rectF.width();
        float height = rectF.height();
        // Half the size change goes to each side: a width of 100 with scale 1.2 gives dw 10, so
        // left and right each move out 10 and the width becomes 120, while a scale below 1 makes
        // dw negative and shrinks the rect.
        float dw = ((scale * width) - width) / 2.0f;
        float dh = ((scale * height) - height) / 2.0f;
        rectF.left -= dw;
        rectF.top -= dh;
        rectF.right += dw;
        rectF.bottom += dh;
    }

    /**
     * 将矩形中心绕点(px, py)旋转 rotate 度后平移矩形
     */
    public static void rotateRect(RectF rectF, float px, float py, float rotate) {
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        // Only the centre is rotated and the size is kept; a centre at (10,0) turned 90 degrees
        // about (0,0) ends at (0,10).
        float sin = (float) Math.sin(Math.toRadians(rotate));
        float cos = (float) Math.cos(Math.toRadians(rotate));
        float cosdx = (centerX - px) * cos;
        float cosdy = (centerY - py) * cos;
        float sindx = (centerX - px) * sin;
        float sindy = (centerY - py) * sin;
        float nx = px + cosdx - sindy;
        float ny = py + sindx + cosdy;
        rectF.offset(nx - centerX, ny - centerY);
    }
}
