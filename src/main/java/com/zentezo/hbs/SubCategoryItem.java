/*
 * Holds one subcategory read from a JSON object string; it is Serializable, so a whole item can be
 * put into a Bundle or an Intent, and its fields are only read after construction.
 */
package com.zentezo.hbs;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryItem implements Serializable {
    private int subcat_id;
    private String maincat_id;
    private String name;
    private String icon;

    /**
     * A missing key gives 0 or an empty string. Text that is not a JSON object leaves subcat_id at
     * 0 and the strings null.
     */
    public SubCategoryItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            subcat_id = o.optInt("subcat_id");
            maincat_id = o.optString("maincat_id");
            name = o.optString("name");
            icon = o.optString("icon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSubcat_id() {
        return subcat_id;
    }

    public String getMaincat_id() {
        return maincat_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
