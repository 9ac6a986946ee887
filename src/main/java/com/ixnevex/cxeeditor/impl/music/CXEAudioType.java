package com.ixnevex.cxeeditor.impl.music;

/**
 * Kind of audio a chooser view lists. The view uses UnKnow until a type is set.
 */
public enum CXEAudioType {
    /** 未知类型 **/
    UnKnow,
    /** 音效音乐 **/
    MusicSubject,
    /** 特量音效 **/
    AudioEffect,
    /** 录制声音 **/
    AudioRecord,
    /** 本地声音 **/
    AudioLocal,
    /** 模板声音 **/
    Template,
}
