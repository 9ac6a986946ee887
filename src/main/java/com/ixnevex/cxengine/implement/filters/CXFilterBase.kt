/*
 * Supplies the filter description for IFxFilter, held in an open property that subclasses can
 * replace.
 */
package com.ixnevex.cxengine.implement.filters

import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription
import com.ixnevex.cxengine.implement.render.IFxFilter

abstract class CXFilterBase(
    desc: CXEFxFilterDescription? = null,
) : IFxFilter {
    open var filterDescription: CXEFxFilterDescription? = desc
    override fun getDescription() : CXEFxFilterDescription? = filterDescription
}
