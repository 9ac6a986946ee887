/*
 * An engine clip that also carries CG data: a begin time, a duration, a list of CG objects and a
 * list of points.
 */
package com.ixnevex.cxedata.interfaces.Engine;

import android.graphics.PointF;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;

import java.util.ArrayList;

public interface CXEEngineCGClip extends CXEEngineClip
{
    double getCgBeginTime();
    double getCgDuration();
    ArrayList<CXETimelineCGObject> getCgObjects();
    ArrayList<PointF> getCgPositions();
}
