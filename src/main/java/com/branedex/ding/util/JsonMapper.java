/*
 * Wraps Gson to convert objects to and from JSON text, and into an org.json JSONObject. A new Gson
 * instance is created for every call.
 */
package com.branedex.ding.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper<T> {

    public String toJson(T data) {
        return new Gson().toJson(data);
    }

    public T fromJson(String string, Class<T> clss) {
        return new Gson().fromJson(string, clss);
    }

    public JSONObject toJsonObject(T data) {
        JSONObject jsonObject = null;
        // data must be non-null because its runtime class drives serialization; a JSONException
        // while parsing leaves the result null.
        String json = new Gson().toJson(data, data.getClass());
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
