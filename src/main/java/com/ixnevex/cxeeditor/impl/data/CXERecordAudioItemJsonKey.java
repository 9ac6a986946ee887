package com.ixnevex.cxeeditor.impl.data;

/**
 * Key names in the record-audio index file; renaming any of them makes existing files unreadable.
 */
class CXERecordAudioItemJsonKey {
    public static final String jsonKeyRecordAudio = "RecordAudioList"; // 录音列表

    public static final String jsonKeyPath = "path"; // string 录音本地
    public static final String jsonKeyUUID = "uuid"; // string 标识符
    public static final String jsonKeyName = "name"; // string 名称
    public static final String jsonKeyDuration = "duration"; // int 时长
}
