/*
 * Holds one city's id and name, parsed from a JSON object string.
 */
package com.zentezo.hbs;

import org.json.JSONException;
import org.json.JSONObject;

public class CityItem {
    private int city_id;
    private String city_name;

    /**
     * Missing keys give 0 or an empty string; unparsable text is logged and leaves the id 0 and
     * the name null.
     */
    public CityItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            city_id = o.optInt("city_id");
            city_name = o.optString("city_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }
}
