/*
 * Holds one featured ad's id, image path and URL, parsed from a JSON object string.
 */
package com.zentezo.hbs;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureAdsItem {
    private int id;
    private String image_path;
    private String url;

    /**
     * Absent keys become 0 or an empty string; bad JSON is logged and leaves the id 0 and both
     * strings null.
     */
    public FeatureAdsItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            id = o.optInt("id");
            image_path = o.optString("image_path");
            url = o.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getUrl() {
        return url;
    }
}
