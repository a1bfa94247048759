/*
 * Describes one form field parsed from JSON: its id, its name, a compulsory flag held as an int,
 * and an optional list of option strings.
 */
package com.zentezo.hbs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputFormField {
    private int id;
    private String name;
    private int isCompulsory;
    private String[] value;

    public InputFormField(String json) {
        try {
            JSONObject o = new JSONObject(json);
            id = o.optInt("id");
            name = o.optString("name");
            isCompulsory = o.optInt("isCompulsory");
            // value stays null when the key is missing or not an array, so callers must check it
            // before reading.
            JSONArray options = o.optJSONArray("value");
            if (options != null) {
                value = new String[options.length()];
                for (int i = 0; i < options.length(); i++) {
                    // optString turns elements that are not strings into text, so a number 5
                    // becomes "5".
                    value[i] = options.optString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsCompulsory() {
        return isCompulsory;
    }

    public String[] getValue() {
        return value;
    }
}
