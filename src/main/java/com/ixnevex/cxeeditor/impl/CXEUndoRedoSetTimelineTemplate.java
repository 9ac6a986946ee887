/*
 * Snapshot for applying a timeline template. It keeps the prior filter name, background music
 * node, transition-effect list, clip list and old template parameters, next to the newly applied
 * template parameters. Undo passes the record to timelineSetTemplateUndo so the delegate can
 * restore the "before" state. Redo passes it to timelineSetTemplateRedo to reapply templateData.
 * When delegate is null, neither call has any effect.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTimelineTemplateParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackClipParameter;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineSetTrackTransitionFxParameter;
import com.ixnevex.cxeeditor.impl.data.CXETLTemplateData;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.util.ArrayList;

/**
 * 设置模板的 RedoUndo数据
 */
class CXEUndoRedoSetTimelineTemplate extends CXEUndoRedoData {
    // 设置模板类型
    public CXETLTemplateData.CXETLTemplateType templateType;
    // 原本那个模板
    public String beforeTimelineFliter;
    // 原先背景音乐
    public CXEJsonNode beforeBackgroundMusic;
    // 原时间线容器的转场特效数组信息
    public ArrayList<CXETimelineSetTrackTransitionFxParameter> beforeTransitionFxs;
    // 原时间线容器的视频片段数组
    public ArrayList<CXETimelineSetTrackClipParameter> beforeClips;
    // 新设置的模板数据（片头 片尾 logo 背景音乐 Fx）
    public CXETimelineSetTimelineTemplateParameter templateData;
    // 老模板数据
    public CXETimelineSetTimelineTemplateParameter templateDataOld;

    // 默认构造函数
    public CXEUndoRedoSetTimelineTemplate() {
        super();
        // Type A is only a default until the real template type is recorded.
        templateType = CXETLTemplateData.CXETLTemplateType.A;
        beforeTimelineFliter = "";
        // Null here means no previous background music or old template data has been captured.
        beforeBackgroundMusic = null;
        // The two "before" lists start empty rather than null, so a snapshot with no transitions
        // or clips is still a valid list.
        beforeTransitionFxs = new ArrayList<CXETimelineSetTrackTransitionFxParameter>();
        beforeClips = new ArrayList<CXETimelineSetTrackClipParameter>();
        // The new-template parameter object is created up front so its fields can be filled in
        // directly.
        templateData = new CXETimelineSetTimelineTemplateParameter();
        templateDataOld = null;
    }

    // CXEUndoRedoData::undo - 具体操作撤销动作的具体实现
    public void undo() {
        if (delegate != null)
            delegate.get().timelineSetTemplateUndo(this);
    }

    // CXEUndoRedoData::redo - 具体操作重做动作的具体实现
    public void redo() {
        if (delegate != null)
            delegate.get().timelineSetTemplateRedo(this);
    }

}
