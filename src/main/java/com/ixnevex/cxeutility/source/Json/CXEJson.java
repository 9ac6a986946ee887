/*
 * Loads the text of a JSON object from a file, a stream or a string into a tree of CXEJsonNodeType
 * maps held by a CXEJsonNode root, and writes that tree back out as JSON text. loadFromPath and
 * loadFromInputstream only gather the text and then call loadFromString, which parses it with
 * org.json and copies it through JsonObject2HashMap. That method recurses through nested objects
 * and hands arrays to JsonArray2HashMap. Each successful load replaces the root's whole map.
 */
package com.ixnevex.cxeutility.source.Json;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CXEJson {



    /**
     * The root exists from construction, so node() never returns null; before any load it holds an
     * empty map.
     */
    private CXEJsonNode root = new CXEJsonNode();
    public CXEJson () {

    }

    //从路径名中读json文件
    public boolean loadFromPath(String path) throws IOException, JSONException {


        File file = new File(path);

        // Returns false only for a missing file; past this point the result is true or an
        // exception.
        if (false == file.exists()) return false;

        // FileReader decodes with the platform default charset, while the stream loader uses
        // UTF-8.
        BufferedReader bufferedReader = new BufferedReader(new FileReader(path));

        StringBuffer jsonString = new StringBuffer();

        String line;
        while ((line = bufferedReader.readLine()) != null) {
            // readLine drops the line breaks, so the lines are joined with no separator.
            jsonString.append(line);
        }
        bufferedReader.close();


        return loadFromString(jsonString.toString());
    }

    // 从输入流
    public boolean loadFromInputstream(InputStream stream) throws IOException, JSONException {



        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));



        String  jsonStr = "";

        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        bufferedReader.close();
        jsonStr = sb.toString();

        return loadFromString(jsonStr);
    }

    // 从文本中读json
    public boolean loadFromString(String jsonStr) throws JSONException {


        // The top level must be a JSON object; an array or invalid text throws here, before
        // setObject, so the previous root content is kept.
        JSONObject jo = new JSONObject(jsonStr);
        CXEJsonNodeType map = new CXEJsonNodeType();
        CXEJson.JsonObject2HashMap(jo,map);

        root.setObject(map);

        return true;
    }

    //解析object
    public static void JsonObject2HashMap(JSONObject jo, CXEJsonNodeType map) {

        Iterator<String> keys = jo.keys();

        while (keys.hasNext()) {
            try {
                String key1 = keys.next();
                // Prints every key and value to standard output while parsing.
                System.out.println("key1---" + key1 + "------" + jo.get(key1) + (jo.get(key1) instanceof JSONObject) + jo.get(key1) + (jo.get(key1) instanceof JSONArray));
                if (jo.get(key1) instanceof JSONObject) {
                    CXEJsonNodeType child = new CXEJsonNodeType();
                    // The child map is inserted first and then filled in place by the recursive
                    // call.
                    map.put(key1, child);
                    CXEJson.JsonObject2HashMap((JSONObject) jo.get(key1), child);
                } else if (jo.get(key1) instanceof JSONArray) {
                    List<CXEJsonNodeType> list = new ArrayList<CXEJsonNodeType>();
                    map.put(key1, list);

                    CXEJson.JsonArray2HashMap((JSONArray) jo.get(key1), list);
                } else {
                    System.out.println("key1:" + key1 + "----------jo.get(key1):" + jo.get(key1));
                    // Any value that is neither an object nor an array is stored exactly as
                    // org.json returned it.
                    CXEJson.json2HashMap(key1, jo.get(key1), map);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // 解析array
    public static void JsonArray2HashMap(JSONArray ja, List<CXEJsonNodeType> list) {
        for (int i = 0; i < ja.length(); i++) {
            try {
                // Only object elements are kept, so [1, {"a":2}] becomes a list holding one map,
                // and numbers, strings and nested arrays in arrays are dropped.
                if (ja.get(i) instanceof JSONObject) {
                    CXEJsonNodeType child2 = new CXEJsonNodeType();
                    list.add(child2);
                    CXEJson.JsonObject2HashMap((JSONObject) ja.get(i), child2);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    // 将属性加入到map结构中
    public static void json2HashMap(String key, Object value, CXEJsonNodeType map) {
        map.put(key, value);
    }


    public CXEJsonNode node(){return this.root;}

    // 写到文件
    public void save(String filename) throws IOException {

        FileWriter fw = new FileWriter(filename);
        PrintWriter out = new PrintWriter(fw);

        // An empty root gives "", so the file then holds only a line separator.
        String jsonText = root.jsonText();
        out.write(jsonText);
        out.println();

        fw.close();
        out.close();
    }


}
