/*
 * Downloads the category tree and stores it in the static lists PrefUtils.MAINCATEGORY and
 * PrefUtils.SUBCATEGORYLIST. doInBackground reads the reply into responseStr, and onPostExecute
 * parses it on the main thread, so the shared lists change only there. Whatever the outcome,
 * onPostExecute then starts GetSelectedCategoryTask. That task therefore runs either with the
 * refreshed lists or, after a failure, with their earlier contents.
 */
package com.zentezo.hbs.apicall;

import android.os.AsyncTask;

import com.zentezo.hbs.CategoryItem;
import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.SubCategoryItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllSubCategoryTask extends AsyncTask<String, String, String> {
    String responseStr;

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL uri1 = new URL("https://www.api-host.example/service/category_list.php");
            urlConnection = (HttpURLConnection) uri1.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);

            int status = urlConnection.getResponseCode();
            InputStream inputStream = null;
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST)
                inputStream = new BufferedInputStream(urlConnection.getErrorStream());
            else
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = r.readLine()) != null) {
                // Line breaks become '\r', which the JSON parser skips as whitespace.
                sb = sb.append(line).append('\r');
            }
            r.close();
            responseStr = sb.toString();
            System.out.println("Categories::::" + responseStr);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            JSONObject mainObj = new JSONObject(responseStr);
            JSONObject data = mainObj.optJSONObject("data");
            // The lists are rebuilt only when status is true and "data" is an object. Otherwise,
            // including when parsing fails, they keep their earlier items.
            if (mainObj.optBoolean("status") && data != null) {
                JSONArray category = data.optJSONArray("category");
                JSONArray subcategory = data.optJSONArray("subcategory");
                // Each list is cleared just before its own refill, so a reply without a "category"
                // array empties MAINCATEGORY while SUBCATEGORYLIST is still rebuilt.
                PrefUtils.MAINCATEGORY.clear();
                // The null check sits in the loop condition, so an absent array skips the loop
                // instead of throwing.
                for (int i = 0; category != null && i < category.length(); i++) {
                    PrefUtils.MAINCATEGORY.add(new CategoryItem(category.optJSONObject(i).toString()));
                }
                PrefUtils.SUBCATEGORYLIST.clear();
                for (int i = 0; subcategory != null && i < subcategory.length(); i++) {
                    PrefUtils.SUBCATEGORYLIST.add(new SubCategoryItem(subcategory.optJSONObject(i).toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // the notification categories are picked out of MAINCATEGORY
            new GetSelectedCategoryTask().execute();
        }
    }
}
