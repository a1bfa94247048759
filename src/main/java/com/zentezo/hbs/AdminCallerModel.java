package com.zentezo.hbs;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminCallerModel {
    private int id;
    private String name;

    public AdminCallerModel(String json) {
        try {
            JSONObject o = new JSONObject(json);
            id = o.optInt("id");
            name = o.optString("name");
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
}
