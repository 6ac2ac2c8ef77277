/*
 * Wraps an org.json object and hands its values, nested objects and arrays of objects back through
 * typed getters that throw on a missing key or a wrong type.
 */
package com.evsafen.ui.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A JSON object read by key; a missing key throws, like a malformed text.
 */
public class JieJSONObject
{

    private JSONObject jsonObject;

    public JieJSONObject(String json) throws Exception
    {
        jsonObject = new JSONObject(json);
    }

    private JieJSONObject(JSONObject jsonObject)
    {
        // Wraps a node of the parent's tree, used for nested objects and array items.
        this.jsonObject = jsonObject;
    }

    public String getString(String key) throws Exception
    {
        return jsonObject.getString(key);
    }

    public int getInt(String key) throws Exception
    {
        return jsonObject.getInt(key);
    }

    public double getDouble(String key) throws Exception
    {
        return jsonObject.getDouble(key);
    }

    public boolean contains(String key)
    {
        // The only check that does not throw; use it before the getters for optional keys.
        return jsonObject.has(key);
    }

    public JieJSONObject getObject(String key) throws Exception
    {
        return new JieJSONObject(jsonObject.getJSONObject(key));
    }

    public ArrayList<JieJSONObject> getJSONArrayList(String key) throws Exception
    {
        ArrayList<JieJSONObject> list = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray(key);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            // Each array item must itself be an object, or getJSONObject throws.
            list.add(new JieJSONObject(jsonArray.getJSONObject(i)));
        }
        return list;
    }

}
