/*
 * Loads featured ads for the search results screen. The constructor shows that activity's progress
 * dialog at once, so the dialog is up from creation, even before execute is called. The finally
 * block of doInBackground asks to hide it once the request ends, whether or not it succeeded. The
 * reply text travels in responseStr to onPostExecute, which parses it and passes the object, or
 * null on failure, to displayAdsData.
 */
package com.zentezo.hbs.apicall;

import android.os.AsyncTask;

import com.zentezo.hbs.SearchResultActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetFeatureAdsTask extends AsyncTask<String, String, String> {
    SearchResultActivity mContext;
    String responseStr;

    public GetFeatureAdsTask(SearchResultActivity mContext) {
        this.mContext = mContext;
        mContext.showProgressDialog();
    }

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL uri1 = new URL("https://www.api-host.example/service/feature_ads.php");
            urlConnection = (HttpURLConnection) uri1.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);

            // At status 400 or above the error stream is read, so an error body is still parsed
            // later, and a non-JSON body becomes null there.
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
                // Each line gets a trailing '\r' in place of its break, which JSON parsing
                // ignores.
                sb = sb.append(line).append('\r');
            }
            r.close();
            responseStr = sb.toString();
            System.out.println("Feature Ads::::" + responseStr);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mContext.hidePregressDialog();
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // The reply is handed over in responseStr, so onPostExecute ignores result.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject mainObj = null;
        try {
            mainObj = new JSONObject(responseStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the places are listed with or without ads
        mContext.displayAdsData(mainObj);
    }
}
