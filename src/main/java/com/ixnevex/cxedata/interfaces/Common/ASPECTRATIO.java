/*
 * Holds two public integer fields, width and height, which stay zero until a caller assigns them.
 */
package com.ixnevex.cxedata.interfaces.Common;

/**
 * \brief 图片宽高比
 *
 * 说明：图片的宽高比仅和图片自身有关系，例如原图800*450，那ratio就是800 450；和具体的编辑无关，例如可以将其crop到200*100，不影响ratio范围
 */
public class ASPECTRATIO
{
    public int width = 0;
    public int height = 0;

    public ASPECTRATIO()
    {
        this.width = 0;
        this.height = 0;
    }
}
