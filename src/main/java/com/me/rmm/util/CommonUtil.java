/*
 * Turns org.json values into plain maps and lists; nested objects and arrays become nested maps
 * and lists, and JSON null entries become Java null.
 */
package com.me.rmm.util;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversions from org.json values to plain Java collections.
 */
public class CommonUtil {

    public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) {
        return jsonObject.toMap();
    }

    public static List<Object> jsonArrayToList(JSONArray jsonArray) {
        return jsonArray.toList();
    }
}
