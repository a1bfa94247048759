/*
 * Serializable value object for one place, filled once from a JSON object string and then read
 * only through getters; being Serializable lets it travel as an intent or bundle extra. Missing
 * keys take the org.json defaults: empty strings, 0 for ints and NaN for lat and lng.
 */
package com.zentezo.hbs;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceItem implements Serializable {
    private int place_id;
    private int user_id;
    /**
     * Spelled exactly as the JSON key it is read from; PrefUtils.getPackageItemById matches this
     * value against package ids.
     */
    private int pacakge_id;
    private String place_name;
    private String city_name;
    private String place_icon;
    private String is_promo;
    private String most_populars;
    private String unique_id;
    private String status;
    private String create_at;
    private String expiry_dt;
    private String description;
    private String address;
    private String telephone;
    private double lat;
    private double lng;

    /**
     * If the string is not a valid JSON object, the exception is logged and every field keeps its
     * Java default (0, 0.0 or null), so the String getters can then return null.
     */
    public PlaceItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // optInt also converts numeric strings, so "42" and 42 both give 42; a missing or
            // non-numeric value gives 0.
            place_id = o.optInt("place_id");
            user_id = o.optInt("user_id");
            pacakge_id = o.optInt("pacakge_id");
            place_name = o.optString("place_name");
            city_name = o.optString("city_name");
            place_icon = o.optString("place_icon");
            is_promo = o.optString("is_promo");
            most_populars = o.optString("most_populars");
            unique_id = o.optString("unique_id");
            status = o.optString("status");
            create_at = o.optString("create_at");
            expiry_dt = o.optString("expiry_dt");
            description = o.optString("description");
            address = o.optString("address");
            telephone = o.optString("telephone");
            // optDouble returns NaN, not 0, when the key is absent or not a number.
            lat = o.optDouble("lat");
            lng = o.optDouble("lng");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getPlace_id() {
        return place_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getPacakge_id() {
        return pacakge_id;
    }

    public String getPlace_name() {
        return place_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getPlace_icon() {
        return place_icon;
    }

    public String getIs_promo() {
        return is_promo;
    }

    public String getMost_populars() {
        return most_populars;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getExpiry_dt() {
        return expiry_dt;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
