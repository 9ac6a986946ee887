/*
 * One recorded-audio entry and its conversion to and from a CXEJsonNode, using the keys in
 * CXERecordAudioItemJsonKey. CXERecordAudioDataManager stores entries with serialization and reads
 * or edits them with deserialization.
 */
package com.ixnevex.cxeeditor.impl.data;

import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.net.MalformedURLException;

public class CXERecordAudioInfoItem {

    public String path;
    public String uuid;
    public String name;
    public int duration;

    public CXERecordAudioInfoItem(){
    }

    public CXERecordAudioInfoItem(String path, String uuid, String name, int duration){
        this.path = path;
        this.uuid = uuid;
        this.name = name;
        this.duration = duration;
    }

    /**
     * Builds a new node on each call with path, uuid, name and duration under their keys.
     */
    public CXEJsonNode serialization() {
        CXEJsonNode node = new CXEJsonNode();

        node.append(CXERecordAudioItemJsonKey.jsonKeyPath, this.path);
        node.append(CXERecordAudioItemJsonKey.jsonKeyUUID, this.uuid);
        node.append(CXERecordAudioItemJsonKey.jsonKeyName, this.name);
        node.append(CXERecordAudioItemJsonKey.jsonKeyDuration, this.duration);

        return node;
    }

    // 从 JSON 节点反序列化
    public void deserialization(CXEJsonNode node) throws MalformedURLException {
        // Missing keys fall back to "" and 0, so a partial node still yields an item; an item with
        // an empty path fails the file-exists checks in the manager.
        this.path = node.value(CXERecordAudioItemJsonKey.jsonKeyPath, "");
        this.uuid = node.value(CXERecordAudioItemJsonKey.jsonKeyUUID, "");
        this.name = node.value(CXERecordAudioItemJsonKey.jsonKeyName, "");
        this.duration = node.value(CXERecordAudioItemJsonKey.jsonKeyDuration, 0);
    }
}
