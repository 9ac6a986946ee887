/*
 * Keeps a single registry of effect filter descriptions, grouped into inner, matte, mask and
 * transition lists, and builds effect objects by key. The init block fills each category list once
 * and then appends them into fxArray_ in the order inner, mask, transition, matte. createInstance
 * instead searches a list rebuilt on every call in the order inner, matte, mask, transition, and
 * creates the object through CXRenderContext.sync. The accessors hand out the live lists, so a
 * caller that changes one changes the registry itself.
 */
package com.ixnevex.cxengine.implement

import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription
import com.ixnevex.cxedata.interfaces.Fx.CXEFxManageInterface
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject
import com.ixnevex.cxengine.implement.filters.helper.FxImageCrop
import com.ixnevex.cxengine.implement.filters.inner.FxAntiqueFilter
import com.ixnevex.cxengine.implement.filters.inner.FxBaseMapFilter
import com.ixnevex.cxengine.implement.filters.inner.FxBeautyFilter
import com.ixnevex.cxengine.implement.filters.inner.FxInkwellFilter
import com.ixnevex.cxengine.implement.filters.inner.FxMaskGaussianBlurFilter2
import com.ixnevex.cxengine.implement.filters.inner.FxMaskMosaicFilter
import com.ixnevex.cxengine.implement.filters.inner.FxSketchFilter
import com.ixnevex.cxengine.implement.filters.inner.FxSunsetFilter
import com.ixnevex.cxengine.implement.filters.inner.FxWarmFilter
import com.ixnevex.cxengine.implement.filters.transition.FxBlend2StepFilter
import com.ixnevex.cxengine.implement.filters.transition.FxWipeFilter
import com.ixnevex.cxengine.implement.render.CXRenderContext

import unnamed.FxBlurBlend
import unnamed.FxRotationScale
import unnamed.FxStencilFilter
import unnamed.FxWipeStencil

object CXFxManage: CXEFxManageInterface {

    private val fxInnerArray_: ArrayList<CXEFxFilterDescription> = ArrayList<CXEFxFilterDescription>()
    private val fxMatteArray_: ArrayList<CXEFxFilterDescription> = ArrayList<CXEFxFilterDescription>()
    private val fxWithMaskArray_: ArrayList<CXEFxFilterDescription> = ArrayList<CXEFxFilterDescription>()
    private val fxTransitionArray_: ArrayList<CXEFxFilterDescription> = ArrayList<CXEFxFilterDescription>()

    /**
     * Filled only once, in init. Entries added later to a category list, through an init function
     * or a returned list, never reach it.
     */
    private val fxArray_: ArrayList<CXEFxFilterDescription> = ArrayList<CXEFxFilterDescription>()

    override fun fxInnerArray(): ArrayList<CXEFxFilterDescription> {
        return fxInnerArray_
    }

    override fun fxWithMatteArray(): ArrayList<CXEFxFilterDescription> {
        return fxMatteArray_
    }

    override fun fxWithMaskArray(): ArrayList<CXEFxFilterDescription> {
        return fxWithMaskArray_
    }

    override fun fxTransitionArray(): ArrayList<CXEFxFilterDescription> {
        return fxTransitionArray_
    }

    override fun fxArray(): ArrayList<CXEFxFilterDescription> {
        return fxArray_
    }

    /**
     * The order of the add calls inside each init function fixes the order within that list.
     * fxArray_ always ends inner, mask, transition, matte, even though initInnerMatteFx runs last
     * here.
     */
    init {
        initInnerFx()  // 初始化内置特效滤镜
        initMaskFx()   // 初始化遮罩特效
        initTransitionFx() //初始化转场特效
        initInnerMatteFx()
        fxArray_.addAll(fxInnerArray_)
        fxArray_.addAll(fxWithMaskArray_)
        fxArray_.addAll(fxTransitionArray_)
        fxArray_.addAll(fxMatteArray_)
    }

    /**
     * The lookup uses exact, case-sensitive key equality and returns the first match. If two
     * categories share a key, inner wins, then matte, mask and transition. Returns null when no
     * key matches, and in that case no object is created.
     */
    override fun createInstance(name: String): CXEFxObject? {
        val fxList = arrayListOf<CXEFxFilterDescription>()
        fxList.addAll(fxInnerArray_)
        fxList.addAll(fxMatteArray_)
        fxList.addAll(fxWithMaskArray_)
        fxList.addAll(fxTransitionArray_)

        for (description in fxList) {
            if (description.key.compareTo(name) == 0) {
                // A nullable var outside the Runnable lets the lambda assign it. The return below
                // reads whatever it holds once sync returns.
                var fx : CXEFxObject? = null
                // the effect object has to be created on the render thread
                CXRenderContext.sync(Runnable() {
                    run {
                        fx = description.createFxObject()
                        // This check also fails when createFxObject returns null, because
                        // fx?.description is then null too.
                        if (fx?.description == null) throw AssertionError("no description, " + name)
                    }
                })
                return fx
            }
        }
        return null
    }


    /**
     * Public, so a second call appends duplicate descriptions to fxInnerArray_. Lookups still
     * return the first copy, and fxArray_ is not touched. The list has ten entries, FxImageCrop
     * included.
     */
    fun initInnerFx()
    {
        // inner fliter,
        fxInnerArray_.add(FxInkwellFilter.description)
        fxInnerArray_.add(FxBeautyFilter.description)
        fxInnerArray_.add(FxSunsetFilter.description)
        fxInnerArray_.add(FxWarmFilter.description)
        fxInnerArray_.add(FxAntiqueFilter.description)
        fxInnerArray_.add(FxBaseMapFilter.Amaro.description)
        fxInnerArray_.add(FxBaseMapFilter.Sierra.description)
        fxInnerArray_.add(FxBaseMapFilter.Hudson.description)
        fxInnerArray_.add(FxSketchFilter.description)
        fxInnerArray_.add(FxImageCrop.description)

    }

    fun initInnerMatteFx() {
        fxMatteArray_.add(FxStencilFilter.description)
    }

    /**
     * Only these two descriptions go into the mask category, and that category comes third in
     * createInstance's search order.
     */
    fun initMaskFx() {
        fxWithMaskArray_.add(FxMaskMosaicFilter.description)
        fxWithMaskArray_.add(FxMaskGaussianBlurFilter2.description)
    }

    /**
     * Twelve transition descriptions, eight of them FxWipeStencil variants, each registered under
     * its own description.
     */
    fun initTransitionFx() {
        fxTransitionArray_.add(FxBlend2StepFilter.description)
        fxTransitionArray_.add(FxWipeFilter.description)
        fxTransitionArray_.add(FxBlurBlend.description)
        fxTransitionArray_.add(FxRotationScale.description)
        fxTransitionArray_.add(FxWipeStencil.Triangle.description)
        fxTransitionArray_.add(FxWipeStencil.MiddleOut.description)
        fxTransitionArray_.add(FxWipeStencil.WipeStencil.description)
        fxTransitionArray_.add(FxWipeStencil.WipeSlashL.description)
        fxTransitionArray_.add(FxWipeStencil.WipeSlashLB.description)
        fxTransitionArray_.add(FxWipeStencil.BorderWipe.description)
        fxTransitionArray_.add(FxWipeStencil.BorderWipeMO.description)
        fxTransitionArray_.add(FxWipeStencil.BorderEqTriangle.description)
    }
}
