/*
 * Holds one record parsed from a JSON object string: an id, a value string, an int block and ten
 * image slots. Only the image slots can be changed after parsing.
 */
package com.zentezo.hbs;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalRecordModel {
    private int id;
    private String value;
    private int block;
    /**
     * The ten image fields are parsed and exposed the same way; each one reads as an empty string
     * when its key is absent.
     */
    private String image_1;
    private String image_2;
    private String image_3;
    private String image_4;
    private String image_5;
    private String image_6;
    private String image_7;
    private String image_8;
    private String image_9;
    private String image_10;

    /**
     * Missing numeric keys give 0 and missing string keys give an empty string; text that is not a
     * JSON object is logged, leaving the numbers 0 and every string null.
     */
    public PersonalRecordModel(String json) {
        try {
            JSONObject o = new JSONObject(json);
            id = o.optInt("id");
            value = o.optString("value");
            block = o.optInt("block");
            // The keys image_1 to image_10 map one-to-one onto the fields of the same names.
            image_1 = o.optString("image_1");
            image_2 = o.optString("image_2");
            image_3 = o.optString("image_3");
            image_4 = o.optString("image_4");
            image_5 = o.optString("image_5");
            image_6 = o.optString("image_6");
            image_7 = o.optString("image_7");
            image_8 = o.optString("image_8");
            image_9 = o.optString("image_9");
            image_10 = o.optString("image_10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public int getBlock() {
        return block;
    }

    public String getImage_1() {
        return image_1;
    }

    /**
     * Each image setter overwrites one slot of this object only; this class neither sends nor
     * saves the change.
     */
    public void setImage_1(String image_1) {
        this.image_1 = image_1;
    }

    public String getImage_2() {
        return image_2;
    }

    public void setImage_2(String image_2) {
        this.image_2 = image_2;
    }

    public String getImage_3() {
        return image_3;
    }

    public void setImage_3(String image_3) {
        this.image_3 = image_3;
    }

    public String getImage_4() {
        return image_4;
    }

    public void setImage_4(String image_4) {
        this.image_4 = image_4;
    }

    public String getImage_5() {
        return image_5;
    }

    public void setImage_5(String image_5) {
        this.image_5 = image_5;
    }

    public String getImage_6() {
        return image_6;
    }

    public void setImage_6(String image_6) {
        this.image_6 = image_6;
    }

    public String getImage_7() {
        return image_7;
    }

    public void setImage_7(String image_7) {
        this.image_7 = image_7;
    }

    public String getImage_8() {
        return image_8;
    }

    public void setImage_8(String image_8) {
        this.image_8 = image_8;
    }

    public String getImage_9() {
        return image_9;
    }

    public void setImage_9(String image_9) {
        this.image_9 = image_9;
    }

    /**
     * image_10 is the last slot, and there is no list form of the images, so code that needs all
     * ten must call each getter.
     */
    public String getImage_10() {
        return image_10;
    }

    public void setImage_10(String image_10) {
        this.image_10 = image_10;
    }
}
