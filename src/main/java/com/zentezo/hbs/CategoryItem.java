/*
 * Holds one main category parsed from a JSON object string; it is Serializable so a fragment can
 * pass it through a Bundle.
 */
package com.zentezo.hbs;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem implements Serializable {
    private int maincat_id;
    private String name;
    private String icon;

    /**
     * Missing keys give 0 or an empty string; text that is not a JSON object is only logged,
     * leaving the id 0 and the name and icon null.
     */
    public CategoryItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            maincat_id = o.optInt("maincat_id");
            name = o.optString("name");
            icon = o.optString("icon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getMaincat_id() {
        return maincat_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
