/*
 * Filter description whose key is "Inner.mask." plus the given name, so "circle" gives
 * "Inner.mask.circle", with a matching "description.Inner.mask." string. Each createFxObject call
 * invokes creator.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject

class FxMaskFilterDescription(fxName: String = "", val creator: () -> CXEFxObject) : CXEFxFilterDescription {
    private val _description =  "description.Inner.mask.$fxName"
    private val _key = "Inner.mask.$fxName"
    private val _name = fxName

    override fun getKey(): String {
        return _key
    }

    override fun getName(): String {
        return _name
    }

    override fun getDescription(): String {
        return _description
    }

    override fun createFxObject(): CXEFxObject {
        return creator.invoke()
    }
}
