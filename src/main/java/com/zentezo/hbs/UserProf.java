/*
 * Carries a user's profile between JSON text and typed fields. The String constructor parses a
 * JSON object, and toJson writes every field back under the same keys. The no-argument constructor
 * and the setters let a profile be filled in field by field before it is sent. Username,
 * android_id and the social ids have setters but no getters, so they leave the object only through
 * toJson.
 */
package com.zentezo.hbs;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProf implements Serializable {
    /**
     * Both int fields read as 0 when their key is missing or does not hold a number.
     */
    private int user_id;
    private int login_type;
    private String name;
    private String email;
    private String username;
    private String password;
    private String home_town;
    private String telephone;
    private String sex;
    private String dob;
    private String android_id;
    private String photo_url;
    private String facebook_id;
    private String twitter_id;
    private String google_plus_id;
    private String user_gps_location;
    private String register_gps_location;

    /**
     * All strings stay null and both ints stay 0 until setters fill them; toJson then leaves out
     * the null strings.
     */
    public UserProf() {
    }

    /**
     * Every key is optional: a missing string key becomes "" and a missing number becomes 0. Text
     * that is not a JSON object leaves all strings null and both ints 0. The exception is only
     * logged, so the caller gets a partly empty object instead of an error.
     */
    public UserProf(String json) {
        try {
            JSONObject o = new JSONObject(json);
            user_id = o.optInt("user_id");
            login_type = o.optInt("login_type");
            name = o.optString("name");
            email = o.optString("email");
            username = o.optString("username");
            password = o.optString("password");
            home_town = o.optString("home_town");
            telephone = o.optString("telephone");
            sex = o.optString("sex");
            dob = o.optString("dob");
            android_id = o.optString("android_id");
            photo_url = o.optString("photo_url");
            facebook_id = o.optString("facebook_id");
            twitter_id = o.optString("twitter_id");
            google_plus_id = o.optString("google_plus_id");
            user_gps_location = o.optString("user_gps_location");
            register_gps_location = o.optString("register_gps_location");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUser_id() {
        return user_id;
    }

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHome_town() {
        return home_town;
    }

    public void setHome_town(String home_town) {
        this.home_town = home_town;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public void setTwitter_id(String twitter_id) {
        this.twitter_id = twitter_id;
    }

    public void setGoogle_plus_id(String google_plus_id) {
        this.google_plus_id = google_plus_id;
    }

    public String getUser_gps_location() {
        return user_gps_location;
    }

    public void setUser_gps_location(String user_gps_location) {
        this.user_gps_location = user_gps_location;
    }

    public String getRegister_gps_location() {
        return register_gps_location;
    }

    public void setRegister_gps_location(String register_gps_location) {
        this.register_gps_location = register_gps_location;
    }

    /**
     * The keys match the ones the String constructor reads, so new UserProf(p.toJson()) restores
     * p, except that a null string comes back as "". JSONObject.put removes a key whose value is
     * null, so unset strings are absent from the output rather than written as null. The two ints
     * are always written, as 0 if never set.
     */
    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("user_id", user_id);
            o.put("login_type", login_type);
            o.put("name", name);
            o.put("email", email);
            o.put("username", username);
            o.put("password", password);
            o.put("home_town", home_town);
            o.put("telephone", telephone);
            o.put("sex", sex);
            o.put("dob", dob);
            o.put("android_id", android_id);
            o.put("photo_url", photo_url);
            o.put("facebook_id", facebook_id);
            o.put("twitter_id", twitter_id);
            o.put("google_plus_id", google_plus_id);
            o.put("user_gps_location", user_gps_location);
            o.put("register_gps_location", register_gps_location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
