/*
 * Registry of effects: string ids for built-in filters, masks and transitions, list methods
 * returning effect descriptions by category, and a factory that builds an effect object from an
 * id. Callers get a CXEFxObject either by passing an id to createInstance or by calling
 * createFxObject on a description taken from one of the lists.
 */
package com.ixnevex.cxedata.interfaces.Fx;

import java.util.ArrayList;

public interface CXEFxManageInterface {
    /**
     * Ids are dotted strings grouped by prefix: "Inner." for built-in effects, "Inner.mask." for
     * ImageCrop and the mask group below, "Transition." for transitions; editing a string changes
     * the id that callers must pass.
     */
    public static final String FX_ID_Inner_ImageCrop = "Inner.mask.ImageCrop";
    public static final String FX_ID_Inner_Sunset = "Inner.Sunset" ;
    public static final String FX_ID_Inner_Hudson = "Inner.Hudson";
    public static final String FX_ID_Inner_Sierra = "Inner.Sierra";
    public static final String FX_ID_Inner_Amaro = "Inner.Amaro";
    public static final String FX_ID_Inner_Warm = "Inner.Warm";
    public static final String FX_ID_Inner_Beauty = "Inner.Beauty";
    public static final String FX_ID_Inner_Exposure = "Inner.Exposure";
    public static final String FX_ID_Inner_Contrast = "Inner.Contrast";
    public static final String FX_ID_Inner_LuminanceThreshold = "Inner.LuminanceThreshold";
    public static final String FX_ID_Inner_TiltShift = "Inner.TiltShift";
    public static final String FX_ID_Inner_Antique = "Inner.Antique";
    public static final String FX_ID_Inner_Sketch = "Inner.Sketch";
    public static final String FX_ID_Inner_Posterize = "Inner.Posterize";
    public static final String FX_ID_Inner_SmoothToon = "Inner.SmoothToon";
    public static final String FX_ID_Inner_Stencil = "Inner.Stencil";
    public static final String FX_ID_Inner_Saturation = "Inner.Saturation";
    public static final String FX_ID_Inner_Vignette = "Inner.Vignette";
    public static final String FX_ID_Inner_Inkwell = "Inner.Inkwell";
    public static final String FX_ID_Inner_Adaption = "Inner.Adaption";
    public static final String FX_ID_Inner_GBAdjustment = "Inner.GBAdjustment";
    public static final String FX_ID_Inner_OldPhoto = "Inner.OldPhoto";

    /**
     * Transform is a built-in id outside the "Inner.mask." group, while GaussianBlur2 is its own
     * id, separate from GaussianBlur.
     */
    public static final String FX_ID_Inner_Transform = "Inner.Transform";
    public static final String FX_ID_Inner_mask_Mosaic = "Inner.mask.Mosaic";
    public static final String FX_ID_Inner_mask_Toon = "Inner.mask.Toon";
    public static final String FX_ID_Inner_mask_GaussianBlur = "Inner.mask.GaussianBlur";
    public static final String FX_ID_Inner_mask_GaussianBlur2 = "Inner.mask.GaussianBlur2";

    /**
     * Transition ids; CXEFxType notes that transition effects need the adjacent clips on both
     * sides before they can be used.
     */
    public static final String FX_ID_Transition_Wipe = "Transition.Wipe";
    public static final String FX_ID_Transition_WipeB = "Transition.WipeB";
    public static final String FX_ID_Transition_WipeMO = "Transition.WipeMO";
    public static final String FX_ID_Transition_WipeStencil = "Transition.WipeStencil";
    public static final String FX_ID_Transition_WipeStencilMiddleOut = "Transition.WipeStencilMiddleOut";
    public static final String FX_ID_Transition_WipeStencilTriangle = "Transition.WipeStencilTriangle";
    public static final String FX_ID_Transition_BlurBlend = "Transition.BlurBlend";

    public static final String FX_ID_Transition_Blend = "Transition.Blend";
    public static final String FX_ID_Transition_SlashL = "Transition.SlashL";
    public static final String FX_ID_Transition_SlashLB = "Transition.SlashLB";
    public static final String FX_ID_Transition_WipeTriangleB = "Transition.WipeTriangleB";
    public static final String FX_ID_Transition_RotationScale = "Transition.RotationScale";
    /**
     * Each list gives descriptions for one grouping: all effects, built-in, transitions, those
     * with a mask, and those with a matte.
     */
    public ArrayList<CXEFxFilterDescription> fxArray();
    public ArrayList<CXEFxFilterDescription> fxInnerArray();
    public ArrayList<CXEFxFilterDescription> fxTransitionArray();
    public ArrayList<CXEFxFilterDescription> fxWithMaskArray();
    public ArrayList<CXEFxFilterDescription> fxWithMatteArray();
    /**
     * Builds an effect from an id string such as the FX_ID_ constants above; the result for an
     * unknown id is left to the implementation.
     */
    public CXEFxObject createInstance(String fxid);
}
