/*
 * Implements the public editor interface that CXEEditCreator loads by reflection. Color calls go
 * to the shared CXECommonDefine color table, so overrides apply app-wide, and the watermark mode
 * is both kept here and forwarded to the app settings singleton.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.iface.CXEEdit;
import com.ixnevex.cxeeditor.impl.data.CXEWatermarkModel;

import java.util.Map;

class CXEEditImpl implements CXEEdit {
    public CXEWatermarkModel waterMarkModel = CXEWatermarkModel.Always;

    @Override
    public boolean initialize() {
        // Nothing to set up; always reports success.
        return true;
    }

    @Override
    public Class activityClass() {
        return CXEProject.class;
    }

    @Override
    public void mixColor(Map<String, Integer> _colors) {
        CXECommonDefine.getInstance().getColor().mixColor(_colors);
    }

    @Override
    public Map<String, Integer> colors() {
        return CXECommonDefine.getInstance().getColor().colors();
    }

    @Override
    public void setWaterMarkModel(CXEWatermarkModel waterMarkModel) {
        this.waterMarkModel = waterMarkModel;

        CXEAppSetTools.getInstance().setWaterMarkModel(waterMarkModel);
    }
}
