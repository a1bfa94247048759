/*
 * Keeps the raw JSON string it is given, unparsed and without accessors.
 */
package com.zentezo.hbs;

public class RadioItem {
    private final String json;

    public RadioItem(String json) {
        this.json = json;
    }
}
