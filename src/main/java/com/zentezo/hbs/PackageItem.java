/*
 * Holds a package's id, code and priority, parsed from a JSON object string.
 */
package com.zentezo.hbs;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageItem {
    private int id;
    private String code;
    private int priority;

    /**
     * Missing keys give 0 or an empty string; bad JSON is logged and leaves the id and priority 0
     * and the code null.
     */
    public PackageItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            id = o.optInt("id");
            code = o.optString("code");
            priority = o.optInt("priority");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getPriority() {
        return priority;
    }
}
