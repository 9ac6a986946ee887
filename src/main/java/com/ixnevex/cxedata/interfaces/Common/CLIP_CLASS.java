/*
 * Wraps an int bit mask of clip media kinds. Bit 0x1 is video, bits 0x2 through 0x100 (A1 to A8)
 * make up the audio mask A, and 0x20000 marks CG. The predicates AND the value with a mask and
 * test for a nonzero result. Equality and hashing use only the value, so two instances with the
 * same mask can stand in for each other.
 */
package com.ixnevex.cxedata.interfaces.Common;

/**
 * 利用面向对象的封装形式，来管理枚举，能带来一个统一的管理。
 */
public class CLIP_CLASS
{
    public static final CLIP_CLASS None = new CLIP_CLASS(0);
    /**
     * Has the same value as None, so equals treats the two as the same.
     */
    public static final CLIP_CLASS NONE = new CLIP_CLASS(0);

    public static final CLIP_CLASS V = new CLIP_CLASS(0x0001);
    /**
     * 0x01FE sets bits 1 through 8, which is exactly A1 through A8 combined.
     */
    public static final CLIP_CLASS A = new CLIP_CLASS(0x01FE);

    /**
     * 0x01FF is V (0x1) plus A (0x1FE): video together with the A1 to A8 audio bits.
     */
    public static final CLIP_CLASS VA = new CLIP_CLASS(0x01FF);

    public static final CLIP_CLASS A1 = new CLIP_CLASS(0x0002);
    public static final CLIP_CLASS A2 = new CLIP_CLASS(0x0004);
    public static final CLIP_CLASS A3 = new CLIP_CLASS(0x0008);
    public static final CLIP_CLASS A4 = new CLIP_CLASS(0x0010);
    public static final CLIP_CLASS A5 = new CLIP_CLASS(0x0020);
    public static final CLIP_CLASS A6 = new CLIP_CLASS(0x0040);
    public static final CLIP_CLASS A7 = new CLIP_CLASS(0x0080);
    public static final CLIP_CLASS A8 = new CLIP_CLASS(0x0100);
    public static final CLIP_CLASS A9 = new CLIP_CLASS(0x0200);
    public static final CLIP_CLASS A10 = new CLIP_CLASS(0x0400);
    public static final CLIP_CLASS A11 = new CLIP_CLASS(0x0800);
    public static final CLIP_CLASS A12 = new CLIP_CLASS(0x1000);
    public static final CLIP_CLASS A13 = new CLIP_CLASS(0x2000);
    public static final CLIP_CLASS A14 = new CLIP_CLASS(0x4000);
    public static final CLIP_CLASS A15 = new CLIP_CLASS(0x8000);
    public static final CLIP_CLASS A16 = new CLIP_CLASS(0x10000);

    public static final CLIP_CLASS CG = new CLIP_CLASS(0x20000);

    private final int value;

    /**
     * A value of 0 makes isValid return false, so a default instance counts as no class.
     */
    public CLIP_CLASS()
    {
        this.value = 0;
    }

    public CLIP_CLASS(int value)
    {
        this.value = value;
    }

    public boolean isValid()
    {
        return value != 0;
    }

    public boolean isVideo()
    {
        // Any shared bit counts. For example, VA gives 0x1FF & 0x1 = 1, which is not None's 0, so
        // the result is true.
        return (value & V.value) != None.value;
    }

    public boolean isAudio()
    {
        // For example, A3 gives 0x8 & 0x1FE = 0x8, which is nonzero, so the result is true. V
        // gives 0x1 & 0x1FE = 0, so the result is false.
        return (value & A.value) != None.value;
    }

    public int getValue()
    {
        return value;
    }

    public boolean isCG()
    {
        return (value & CG.value) != None.value;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals a CLIP_CLASS
        // with the same value.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        CLIP_CLASS clip = (CLIP_CLASS) obj;
        if (clip.value != value)
        {
            return false;
        }
        if (clip.value != value)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Returns the mask itself, which matches equals because equals compares only the value.
        return value;
    }
}
