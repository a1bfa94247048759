/*
 * Fetches the help and information content and caches it in the static field
 * PrefUtils.HELPANDINFO. The request has no body. doInBackground stores the reply text in
 * responseStr, and onPostExecute parses it on the main thread. Nothing is shown to the user and no
 * caller is called back, so the new value can be read only after onPostExecute has run.
 */
package com.zentezo.hbs.apicall;

import android.os.AsyncTask;

import com.zentezo.hbs.HelpItem;
import com.zentezo.hbs.PrefUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetHelpPageTask extends AsyncTask<String, String, String> {
    String responseStr;

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL uri1 = new URL("https://www.api-host.example/service/help_page.php");
            urlConnection = (HttpURLConnection) uri1.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);

            // Error replies at status 400 or above are read from the error stream and then fail
            // the status check below.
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
                sb = sb.append(line).append('\r');
            }
            r.close();
            responseStr = sb.toString();
            System.out.println("Help page::::" + responseStr);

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
            JSONObject object = mainObj.optJSONObject("data");
            // The cache is replaced only when status is true and "data" is an object. A failed or
            // malformed reply keeps the previous value.
            if (mainObj.optBoolean("status") && object != null) {
                PrefUtils.HELPANDINFO = new HelpItem(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
