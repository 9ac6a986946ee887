/*
 * Persists recorded-audio entries as a JSON array under the "RecordAudioList" key, in the file at
 * CXEPath's recordAudioInfo path. There is no cache: each method reads the file again. Each change
 * loads the array, edits it, writes it back under the same key and saves. getInstance runs
 * safeCheck once to prune entries whose audio file is gone. Index arguments refer to positions in
 * that array, the same order loadItems returns.
 */
package com.ixnevex.cxeeditor.impl.data;

import android.content.Context;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.iface.CXERecordAudioDataManagerInerface;
import com.ixnevex.cxeutility.source.CXELog;
import com.ixnevex.cxeutility.source.CXEPath;
import com.ixnevex.cxeutility.source.Json.CXEJson;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CXERecordAudioDataManager implements CXERecordAudioDataManagerInerface{

    /**
     * Set on the first getInstance call; building with the public constructor skips the safeCheck
     * pruning.
     */
    static CXERecordAudioDataManager instance = null;
    private String recordAudioInfoPath;

    public static CXERecordAudioDataManager getInstance() {
        if (instance == null) {
            instance = new CXERecordAudioDataManager();
            instance.safeCheck();
        }
        return instance;
    }

    /**
     * count() runs twice, and each call reads the file. With 3 entries the result is the "record"
     * string plus "3"; with none it is the bare string.
     */
    public String generateAudioName(Context context){
        String audioName = context.getString(R.string.record);
        return audioName + (count() == 0 ? "" : count());
    }

    /**
     * Caches the info file path once; every later read and write uses it.
     */
    public CXERecordAudioDataManager() {
        recordAudioInfoPath = CXEPath.getInstance().recordAudioInfo();
    }

    /**
     * Drops entries whose audio file no longer exists, then rewrites the info file with only the
     * survivors. Returns without writing if nothing is missing.
     */
    private void safeCheck(){
        ArrayList<CXERecordAudioInfoItem> items = new ArrayList<CXERecordAudioInfoItem>();
        try {
            // A load failure leaves items empty, which leads to the early return below.
            items = this.loadItems();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(items.size() == 0){
            return;
        }

        ArrayList<CXERecordAudioInfoItem>lostItems = new ArrayList<>();
        for(CXERecordAudioInfoItem item: items){
            File audioFile = new File(item.path);
            if(audioFile.exists()){
                continue;
            }
            lostItems.add(item);
        }
        if(lostItems.size()==0){
            return;
        }

        // lostItems holds the same objects taken from items, so removeAll matches them even
        // without an equals override.
        items.removeAll(lostItems);

        CXEJson jsondata = new CXEJson();
        CXEJsonNode root = jsondata.node();

        // The old file is deleted and the list is rebuilt from a fresh root, so only the surviving
        // entries are saved.
        File file = new File(recordAudioInfoPath);
        if(file.exists()){
            file.delete();
        }

        ArrayList<CXEJsonNode> array = new ArrayList<>();
        for(CXERecordAudioInfoItem item: items){
            array.add(item.serialization());
        }
        root.append(CXERecordAudioItemJsonKey.jsonKeyRecordAudio, array);
        try {
            jsondata.save(recordAudioInfoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Size of the stored array. Returns 0 when the file is missing, cannot be parsed, or any
     * exception occurs.
     */
    public int count(){
        int result =  0;
        try {
            CXEJson jsondata = new CXEJson();
            CXEJsonNode root = jsondata.node();

            File file = new File(recordAudioInfoPath);
            if(!file.exists()){
                return result;
            }
            boolean parse = jsondata.loadFromPath(recordAudioInfoPath);
            if(!parse){
                return result;
            }
            List<CXEJsonNode> list = root.children(CXERecordAudioItemJsonKey.jsonKeyRecordAudio);

            result = list.size();
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the position of the first entry whose uuid equals identifier, or -1. Exceptions from
     * loadItems propagate.
     */
    public int getIndexByIdentifier(String identifier) throws Exception {
        int result = -1;
        ArrayList<CXERecordAudioInfoItem> items = this.loadItems();
        for(int i=0; i<items.size(); i++){
            CXERecordAudioInfoItem item = items.get(i);
            if(item.uuid.equals(identifier)){
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Deserializes every array entry in file order. Returns an empty list when the file is missing
     * or does not parse.
     */
    public ArrayList<CXERecordAudioInfoItem> loadItems() throws Exception {
        CXEJson jsondata = new CXEJson();
        CXEJsonNode root = jsondata.node();
        ArrayList<CXERecordAudioInfoItem> items = new ArrayList<>();

        File file = new File(recordAudioInfoPath);
        if(!file.exists()){
            return items;
        }
        boolean parse = jsondata.loadFromPath(recordAudioInfoPath);
        if(!parse){
            return items;
        }
        List<CXEJsonNode> list = root.children(CXERecordAudioItemJsonKey.jsonKeyRecordAudio);
        for(CXEJsonNode node: list){
            CXERecordAudioInfoItem item = new CXERecordAudioInfoItem();
            item.deserialization(node);
            items.add(item);
        }
        return items;
    }

    /**
     * Ignored when the audio file does not exist. With no info file, a new one is created holding
     * just this entry. If the existing file fails to parse, the failure is logged and nothing is
     * written.
     */
    @Override
    public void add(CXERecordAudioInfoItem item) throws Exception {
        File audioFile = new File(item.path);
        if(!audioFile.exists()){
            return;
        }
        CXEJson jsondata = new CXEJson();
        CXEJsonNode root = jsondata.node();

        File file = new File(recordAudioInfoPath);
        if(!file.exists()){
            ArrayList<CXEJsonNode> array = new ArrayList<>();
            array.add(item.serialization());
            root.append(CXERecordAudioItemJsonKey.jsonKeyRecordAudio, array);
            jsondata.save(recordAudioInfoPath);
        }
        else{
            boolean parse = jsondata.loadFromPath(recordAudioInfoPath);
            if (!parse) {
                CXELog.instance.log("load timeline data json file faile");
                return;
            }
            // The stored array is read, extended with the new node, and written back under the
            // list key before saving.
            ArrayList<CXEJsonNode> array = root.children(CXERecordAudioItemJsonKey.jsonKeyRecordAudio);
            array.add(item.serialization());
            root.append(CXERecordAudioItemJsonKey.jsonKeyRecordAudio, array);
            jsondata.save(recordAudioInfoPath);
        }
    }

    /**
     * Removes the entry and also deletes its audio file from disk. An index outside the array
     * throws from ArrayList.get before anything changes.
     */
    public void removeAtIndex(int index) throws Exception {
        CXEJson jsondata = new CXEJson();
        CXEJsonNode root = jsondata.node();

        File file = new File(recordAudioInfoPath);
        if(!file.exists()){
            return;
        }
        boolean parse = jsondata.loadFromPath(recordAudioInfoPath);
        if(!parse){
            return;
        }
        ArrayList<CXEJsonNode> array = root.children(CXERecordAudioItemJsonKey.jsonKeyRecordAudio);

        CXEJsonNode node = array.get(index);
        String audioPath = node.value(CXERecordAudioItemJsonKey.jsonKeyPath, "");
        if(!audioPath.isEmpty()){
            File audioFile = new File(audioPath);
            if(audioFile.exists()){
                audioFile.delete();
            }
        }

        // Removal comes after reading the node's path, since the path is needed to delete the
        // audio file.
        array.remove(index);
        root.append(CXERecordAudioItemJsonKey.jsonKeyRecordAudio, array);
        jsondata.save(recordAudioInfoPath);
    }

    /**
     * The node is round-tripped through CXERecordAudioInfoItem, so all four fields are written
     * again with only the name changed. An out-of-range index throws before saving.
     */
    public void reNameAtIndex(int index, String newName) throws Exception {
        CXEJson jsondata = new CXEJson();
        CXEJsonNode root = jsondata.node();

        File file = new File(recordAudioInfoPath);
        if(!file.exists()){
            return;
        }

        boolean parse = jsondata.loadFromPath(recordAudioInfoPath);
        if(!parse){
            return;
        }
        ArrayList<CXEJsonNode> array = root.children(CXERecordAudioItemJsonKey.jsonKeyRecordAudio);
        CXEJsonNode node = array.get(index);
        CXERecordAudioInfoItem item = new CXERecordAudioInfoItem();
        item.deserialization(node);
        item.name = newName;

        CXEJsonNode itemNode = item.serialization();
        array.set(index, itemNode);
        root.append(CXERecordAudioItemJsonKey.jsonKeyRecordAudio, array);
        jsondata.save(recordAudioInfoPath);
    }
}
