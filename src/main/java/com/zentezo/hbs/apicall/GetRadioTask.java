/*
 * Loads the radio list from a body-less POST into the shared PrefUtils.RADIO_LIST and then always
 * starts GetAllSubCategoryTask, chaining the two downloads. The raw body passes from
 * doInBackground to onPostExecute through responseStr. The execute arguments are not read.
 */
package com.zentezo.hbs.apicall;

import android.os.AsyncTask;
import android.util.Log;

import com.zentezo.hbs.ZentezoMainActivity;
import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.RadioItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRadioTask extends AsyncTask<String, String, String> {
    ZentezoMainActivity mContext;
    String responseStr;


    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL uri1 = new URL("https://www.api-host.example/service/radio_list.php");
            urlConnection = (HttpURLConnection) uri1.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);

            int status = urlConnection.getResponseCode();
            InputStream inputStream = null;
            // Bodies of error-status responses are read from the error stream, so they still reach
            // the parser.
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST)
                inputStream = new BufferedInputStream(urlConnection.getErrorStream());
            else
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = r.readLine()) != null) {
                sb = sb.append(line).append('\r');
            }
            r.close();
            responseStr = sb.toString();
            Log.d("Ads::::", responseStr);
            System.out.println("Ads::::" + responseStr);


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
            System.out.println("REsponse on post" + responseStr);
            boolean status=mainObj.optBoolean("status");
            // Only a true status replaces the list; a false or missing status leaves the earlier
            // entries in place.
            if (status) {
                PrefUtils.RADIO_LIST.clear();
                // If data is missing, array is null and the loop throws after the list has been
                // cleared, which leaves the list empty.
                JSONArray array= mainObj.optJSONArray("data");
                for (int i=0;i<array.length();i++){
                    // Each element is handed to RadioItem as its JSON text, in server order.
                    PrefUtils.RADIO_LIST.add(new RadioItem(array.optJSONObject(i).toString()));
                }
            }




        } catch (JSONException je) {
            je.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {


            // Placed in finally, so the sub-category download starts after this task whether
            // parsing succeeded, failed or threw.
            new GetAllSubCategoryTask().execute();

        }
    }
}
