/*
 * Downloads the package list, stores it in the shared static PrefUtils.PACKAGE_LIST, and then
 * starts GetRadioTask. Unlike the other tasks, it takes no Context, shows no dialog and notifies
 * no fragment. Code reading PACKAGE_LIST sees the new list only after onPostExecute has run.
 */
package com.zentezo.hbs.apicall;

import android.os.AsyncTask;
import android.util.Log;

import com.zentezo.hbs.PackageItem;
import com.zentezo.hbs.PrefUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPackageTask extends AsyncTask<String, String, String> {
    /**
     * Holds the raw reply between the background step and onPostExecute, and is null when the
     * request failed.
     */
    String responseStr;

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL("https://www.listings.example/service/package_list.php");
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // The POST carries no body, so nothing is written before the response is read.
            urlConnection.setDoOutput(false);

            InputStream responseStream = null;
            if (urlConnection.getResponseCode() >= 400) {
                responseStream = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                responseStream = new BufferedInputStream(urlConnection.getInputStream());
            }
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = responseStreamReader.readLine()) != null) {
                stringBuilder.append(line);
                // '\r' stands in for each line break and is whitespace to the JSON parser.
                stringBuilder.append('\r');
            }
            responseStreamReader.close();
            String response = stringBuilder.toString();
            responseStr = response;
            Log.d("Form Data::::", responseStr);
            System.out.println("Form Data::::" + responseStr);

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
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            if (jsonObject.optBoolean("status")) {
                // The list is cleared only on a true status, so a false status keeps the previous
                // packages. Clearing before adding stops repeated runs from piling up duplicates.
                PrefUtils.PACKAGE_LIST.clear();
                JSONArray dataList = jsonObject.optJSONArray("data");
                for (int i = 0; i < dataList.length(); i++) {
                    // Each array entry is handed to PackageItem as its JSON text, e.g. an entry
                    // {"id":"1"} becomes new PackageItem("{\"id\":\"1\"}").
                    PrefUtils.PACKAGE_LIST.add(new PackageItem(dataList.optJSONObject(i).toString()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Errors are only printed: no alert is shown, and the chained task below still runs.
            e.printStackTrace();
        }finally {
            // The radio list is loaded next, whether or not the packages loaded
            new GetRadioTask().execute();
        }
    }
}
