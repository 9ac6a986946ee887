/*
 * Wraps one CXEJsonNodeType map and gives keyed access to it. child and children wrap the maps
 * already stored in the tree without copying them, so appending through a child node changes the
 * parent's tree. The append overloads unwrap nodes into plain maps and lists, so the tree holds
 * only those structures and Gson can serialize it directly.
 */
package com.ixnevex.cxeutility.source.Json;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CXEJsonNode {

    private CXEJsonNodeType object = new CXEJsonNodeType();

    public CXEJsonNode () {
    }

    // 子节点只保存一个子节点
    public CXEJsonNode child(String forKey) {
        // Returns null when the key is absent; a non-map value under the key throws
        // ClassCastException.
        CXEJsonNodeType childObject = (CXEJsonNodeType) object.get(forKey);
        if (childObject == null) return null;

        CXEJsonNode childNode = new CXEJsonNode();
        childNode.object = childObject;
        return childNode;
    }

    // 子节点含多个节点时
    public ArrayList<CXEJsonNode> children(String forKey) {
        // Expects an ArrayList of maps, which is what the loader and append(children) store.
        ArrayList<CXEJsonNodeType> arr = (ArrayList<CXEJsonNodeType>) object.get(forKey);
        if (arr == null) return null;

        ArrayList<CXEJsonNode> nodes = new ArrayList<>();
        for (CXEJsonNodeType childObject : arr) {
            CXEJsonNode node = new CXEJsonNode();
            node.object = childObject;
            nodes.add(node);
        }
        return nodes;
    }
    //  指定属性值的类型
    public <T> T value(String forKey, T defaultValue) {
        // The unchecked cast is erased, so a wrong T fails only where the caller uses the result;
        // the default is used only for a missing key or a null value.
        T value = (T) object.get(forKey);
        if (value == null) return defaultValue;
        return value;
    }
    // 不指定属性值的类型
    public Object value(String forKey) {
        return object.get(forKey);
    }


    //  Add value
    public <T>void append(String forKey, T value) {
        object.put(forKey, value);
    }

    //  Add child
    public  void append(String forKey, CXEJsonNode child) {
        object.put(forKey, child.object);
    }

    //  Add child
    public  void append(String forKey, CXEJsonNodeType child) {
        object.put(forKey, child);
    }

    //  Add children
    public  void append(String forKey, ArrayList<CXEJsonNode> children) {
        ArrayList<CXEJsonNodeType> array = new ArrayList<>();
        for (CXEJsonNode child : children) {
            array.add(child.object);
        }
        object.put(forKey, array);
    }


    public String jsonText() {
        // An empty map gives "" rather than "{}".
        if (object.isEmpty()) return "";

        Gson gson = new Gson();
        return gson.toJson(object);
    }

    // 设置每个node的 `object`
    public void setObject(CXEJsonNodeType object) {
        this.object = object;
    }
}
