/*
 * Filter description whose key is "Inner." plus the given name, so "blur" gives "Inner.blur", with
 * a matching "description.Inner." string. Each createFxObject call invokes creator.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject

class FxInnerFilterDescription(fxName: String = "", val creator: () -> CXEFxObject) : CXEFxFilterDescription {
    private val _description =  "description.Inner.$fxName"
    private val _key = "Inner.$fxName"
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
