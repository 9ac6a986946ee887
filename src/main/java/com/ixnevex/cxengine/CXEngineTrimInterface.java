/*
 * Declares operations to start trimming a clip, apply trim positions to it and stop trimming.
 * TrimParam says which edge moves and to which position, and ClipParam carries output dimensions.
 * CXEngineTrimBase supplies the one-argument start by forwarding to the two-argument form with a
 * null ClipParam, so implementers write only that form.
 */
package com.ixnevex.cxengine;

import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClip;

public interface CXEngineTrimInterface {
    abstract public int trimClipStart(CXEEngineClip clip,ClipParam param);

    abstract public int trimClipStart(CXEEngineClip clip);

    abstract public int trimClip(TrimParam param);

    abstract public int trimClipStop();


    /**
     * trimClip Engine trim type,trim in or trim out
     */
    public static class TrimParam {

        /**
         * Keeps the default trim type trimIn, so a bare position moves the in edge.
         */
        public TrimParam(double pos) {
            this.position = pos;
        }

        public TrimParam(TrimType type, double pos) {
            this.trimType = type;
            this.position = pos;
        }

        public TrimType trimType = TrimType.trimIn;
        public double position = 0;

        public static enum TrimType {
            trimIn(0),
            trimOut(1);

            //the member of the enum
            private int value;

            //custom the constructor
            private TrimType(int _value) {
                this.value = _value;
            }
        }
    }

    public static class ClipParam {
        /**
         * Plain int fields, so an unset width or height is 0.
         */
        public int outputWidth;

        public int outputHeight;

    }

    public static abstract class CXEngineTrimBase implements CXEngineTrimInterface {
        @Override
        public int trimClipStart(CXEEngineClip clip) {
            // Passes null, so every two-argument implementation must handle a missing ClipParam.
            return trimClipStart(clip, null);
        }
    }
}
