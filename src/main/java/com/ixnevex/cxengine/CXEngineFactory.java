/*
 * Singleton entry point that hands out the shared engine, creates files and render views, and
 * forwards effect catalogue queries to the shared effect manager. The edit engine and trim engine
 * are the same CXEngine.instance() object seen through two interfaces, so editing and trimming act
 * on one engine state. The effect methods add no logic of their own and delegate straight to
 * CXFxManage.INSTANCE.
 */
package com.ixnevex.cxengine;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnevex.cxedata.interfaces.File.CXEFileInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxManageInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxengine.implement.CXEngine;
import com.ixnevex.cxengine.implement.CXFile;
import com.ixnevex.cxengine.implement.CXFxManage;

import java.util.ArrayList;

public class CXEngineFactory implements CXEFxManageInterface {
    /**
     * Created eagerly when the class loads, so instance() needs no locking and always returns this
     * one object.
     */
    private static CXEngineFactory instance_ = new CXEngineFactory();
    private CXEngineFactory() {}

    public static CXEngineFactory instance() {
        return instance_;
    }

	public CXEngineInterface getEditEngine() {
        return CXEngine.instance();
    }

    public CXEngineTrimInterface getTrimEngine() {
        return CXEngine.instance();
    }

    public CXEFileInterface createFile(String filePath) {
        // Locks on the factory singleton so concurrent createFile calls run one at a time; no
        // other factory method takes this lock.
        synchronized(this) {
            return CXFile.createFile(filePath);
        }
    }

    /**
     * Each call builds a new view, and the factory keeps no reference to it.
     */
    public CXRenderView createCXEngineView(Context context) {
        return new CXRenderView(context);
    }

    public CXRenderView createCXEngineView(Context context, AttributeSet attributeSet) {
        return new CXRenderView(context, attributeSet);
    }

    @Override
    public ArrayList<CXEFxFilterDescription> fxInnerArray() {
        return CXFxManage.INSTANCE.fxInnerArray();
    }

    @Override
    public ArrayList<CXEFxFilterDescription> fxWithMaskArray() {
        return CXFxManage.INSTANCE.fxWithMaskArray();
    }

    @Override
    public ArrayList<CXEFxFilterDescription> fxTransitionArray() {
        return CXFxManage.INSTANCE.fxTransitionArray();
    }

    @Override
    public ArrayList<CXEFxFilterDescription> fxWithMatteArray() { return CXFxManage.INSTANCE.fxWithMatteArray(); }

    @Override
    public ArrayList<CXEFxFilterDescription> fxArray() {
        return CXFxManage.INSTANCE.fxArray();
    }

    @Override
    public CXEFxObject createInstance(String filterName) {
        return CXFxManage.INSTANCE.createInstance(filterName);
    }

}
