/*
 * Parses a province JSON object into its list of cities, building a CityItem from each entry of
 * the "cities" array.
 */
package com.zentezo.hbs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceItem {
    private List<CityItem> cities = new ArrayList<>();

    public ProvinceItem(String json) {
        try {
            // A missing "cities" key, or a string that is not valid JSON, leaves the list empty.
            JSONArray array = new JSONObject(json).optJSONArray("cities");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    cities.add(new CityItem(array.optJSONObject(i).toString()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<CityItem> getCities() {
        // Returns the internal list itself, so changes made by callers change this item.
        return cities;
    }
}
