/*
 * Holds a name, a splash icon and a value string, parsed from a JSON object string.
 */
package com.zentezo.hbs;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem {
    private String name;
    private String splash_icons;
    private String valueStr;

    /**
     * Missing keys give empty strings; text that is not a JSON object is logged and leaves all
     * three fields null.
     */
    public ImageItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            name = o.optString("name");
            splash_icons = o.optString("splash_icons");
            valueStr = o.optString("valueStr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getSplash_icons() {
        return splash_icons;
    }

    public String getValueStr() {
        return valueStr;
    }
}
