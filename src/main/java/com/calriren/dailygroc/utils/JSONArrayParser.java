package com.calriren.dailygroc.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses every object of the array with get(), in array order. One bad element throws and aborts
 * the whole list. The result is a mutable ArrayList.
 */
public abstract class JSONArrayParser<T> {

    private final JSONArray jsonArray;

    public JSONArrayParser(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public abstract T get(JSONObject object) throws JSONException;

    public List<T> parse() throws JSONException {
        final List<T> list = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(get(jsonArray.getJSONObject(i)));
        }
        return list;
    }
}
