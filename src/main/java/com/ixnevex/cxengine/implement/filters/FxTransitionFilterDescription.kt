/*
 * Filter description whose key is "Transition." plus the given name, so "fade" gives
 * "Transition.fade", with a matching "description.Transition." string. Each createFxObject call
 * invokes creator.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject

class FxTransitionFilterDescription(fxName: String = "", val creator: () -> CXEFxObject) : CXEFxFilterDescription {
    private val _description =  "description.Transition.$fxName"
    private val _key = "Transition.$fxName"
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
