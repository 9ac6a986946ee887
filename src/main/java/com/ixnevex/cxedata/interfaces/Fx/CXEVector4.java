/*
 * Four-float vector whose R, G, B and A accessors are aliases for x, y, z and w, so color and
 * vector code read and write the same fields.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public class CXEVector4 {
    public float x;
    public float y;
    public float z;
    public float w;

    /**
     * r goes to x, g to y, b to z and a to w; the color setters below write these same fields.
     */
    public CXEVector4(float r, float g, float b, float a) {
        this.x = r;
        this.y = g;
        this.z = b;
        this.w = a;
    }

    public void setR(float r) {
        this.x = r;
    }

    public float getR() {
        return x;
    }

    public void setG(float g) {
        this.y = g;
    }

    public float getG() {
        return y;
    }

    public void setB(float b) {
        this.z = b;
    }

    public float getB() {
        return z;
    }

    public void setA(float a) {
        this.w = a;
    }

    public float getA() {
        return w;
    }
}
