/*
 * Wraps the edit engine and trim engine obtained from CXEngineFactory behind plain calls for
 * playback, seeking, compiling and trimming. initialization must run first, because every
 * edit-engine call uses the engine field it sets. Trimming runs trimStart, then triming any number
 * of times, then trimend; the trim engine is held only between trimStart and trimend. Compiling
 * runs prepareCompileEngine, then startCompile, and stopCompile ends it.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.view.SurfaceView;

import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClip;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCoreData;
import com.ixnevex.cxengine.CXEngineFactory;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxengine.CXEngineTrimInterface;

import java.util.UUID;

/**
 * 引擎操作类
 */

public class CXEEngineOperate {

    private UUID trimingClipId;

    public CXEngineInterface engine;

    private CXEngineTrimInterface trimEngine = null;

    public void initialization(CXEngineInterface.InitParam param) {
        engine = CXEngineFactory.instance().getEditEngine();
        engine.initialize(param);
    }

    public void uninitialization() {
        // Engine data is released before the engine itself is uninitialized.
        engine.releaseEngineData();
        engine.uninitialize();
    }

    public void setTimelineData(CXEEngineCoreData coreData) {
        engine.setEngineData(coreData);
    }

    public void updateEngine() {
        engine.updateEngineData();
    }

    public void updateEngineCg() {
        // Performs the same engine update as updateEngine.
        engine.updateEngineData();
    }

    public void play(CXEngineInterface.PlayParam param) {
        engine.play(param);
    }

    public void stop() {
        engine.stop();
    }

    public void seek(CXEngineInterface.SeekParam param) {
        engine.seek(param);
    }

    public void seek(double seek, CXEngineInterface.SeekParam.SEEK_TYPE type) {
        CXEngineInterface.SeekParam param = new CXEngineInterface.SeekParam(type, seek);
        engine.seek(param);
    }

    public void seekUpdate(double from) {
        // Same as seek with the updateSeek type and the position from.
        CXEngineInterface.SeekParam param = new CXEngineInterface.SeekParam(CXEngineInterface.SeekParam.SEEK_TYPE.updateSeek, from);
        engine.seek(param);
    }

    public void prepareCompileEngine(CXEngineInterface.CompileParam param) {
        engine.prepareCompileEngine(param);
    }

    public void startCompile() {
        engine.startCompile();
    }

    public void stopCompile(CXEngineInterface.StopReason stopReason) {
        engine.stopCompile(stopReason);
    }

    public void trimStart(CXEEngineClip clip) {
        // Each trim start fetches the trim engine from the factory again, replacing the one held.
        trimEngine = CXEngineFactory.instance().getTrimEngine();
        trimEngine.trimClipStart(clip);
    }

    public void trimStart(CXEEngineClip clip, CXEngineTrimInterface.ClipParam param) {
        trimEngine = CXEngineFactory.instance().getTrimEngine();
        trimEngine.trimClipStart(clip, param);
    }

    public void triming(CXEngineTrimInterface.TrimParam param) {
        // Needs a prior trimStart, because after trimend the trim engine is null.
        trimEngine.trimClip(param);
    }

    /**
     * 裁剪结束
     */
    public void trimend(CXEEngineClip clip) {
        // Stops the trim only if one was started, then always clears the trim engine.
        if (trimEngine != null)
            trimEngine.trimClipStop();

        trimEngine = null;
    }

    public void setView(SurfaceView view) {
        // Passes no surface notifier to the engine.
        engine.setView(view, null);
    }

    public void setView(SurfaceView view, CXEngineInterface.BridgedSurfacedNotify viewNotify) {
        engine.setView(view, viewNotify);
    }

    public void setTrimingClipId(UUID trimingClipId) {
        this.trimingClipId = trimingClipId;
    }

    public UUID getTrimingClipId() {
        return trimingClipId;
    }

}
