/*
 * Holds a help page's title and content, parsed from a JSON object string.
 */
package com.zentezo.hbs;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpItem {
    private String page_title;
    private String page_content;

    /**
     * Missing keys give empty strings; bad JSON is logged and leaves both fields null.
     */
    public HelpItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            page_title = o.optString("page_title");
            page_content = o.optString("page_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPage_title() {
        return page_title;
    }

    public String getPage_content() {
        return page_content;
    }
}
