/*
 * Resolves a coordinate pair to an address through the map listener held statically in
 * CXEAppSetTools, then writes that address into a timeline clip's geoinformation. It runs
 * synchronously and reports through GetGeoCodeResult before returning. A null result callback is
 * skipped.
 */
package com.ixnevex.cxeeditor.impl.utils;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.impl.data.CXEEditTranslate;

/**
 * 定位工具类
 */

public class CXELocationUtil {

    private static CXELocationUtil instance;

    private CXELocationUtil() {
    }

    public static CXELocationUtil getInstance() {
        if (instance == null) {
            instance = new CXELocationUtil();
        }
        return instance;
    }

    public void getLocationAddress(double longitude, double latitude, CXETimelineClipDataHandle clipHandle, GetGeoCodeResult result) {

        CXEAppSetTools.getInstance();
        // With no listener registered, the lookup fails through error and the clip is left
        // unchanged.
        if (CXEAppSetTools.baiduMapListener == null) {
            if (result != null) result.error();
            return;
        }

        CXEAppSetTools.getInstance();
        CXEAppSetTools.baiduMapListener.getLattitudeAndLongitude();
        CXEAppSetTools.getInstance();
        String addres = CXEAppSetTools.baiduMapListener.getThisAddress(longitude, latitude);

        // A null address counts as a failure, and nothing is written to the clip.
        if (addres == null) {
            if (result != null) result.error();
            return;
        }
        CXETimelineClip editClip = CXEEditTranslate.clipHandle2Data(clipHandle);

        CXETimelineGeoinformationDescription tgd = editClip.getGeoinformation();
        // A clip without geoinformation gets null set back and still reports success.
        if (tgd != null) {
            tgd.longitude = 0;
            tgd.latitude = 0;
            tgd.address = addres;
        }
        editClip.setGeoinformation(tgd);

        if (result != null) result.success();
    }

    public interface GetGeoCodeResult {
        void success();

        void error();
    }
}
