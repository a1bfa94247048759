/*
 * Loads news items from the news service and passes them to a NewsFragment showing in the main
 * container. The constructor shows the activity's progress dialog. doInBackground sends a POST
 * with no body and keeps the whole reply in responseStr, and onPostExecute parses that field on
 * the UI thread. Only a true status with a non-empty data array reaches the fragment. A false
 * status does nothing, and a parse failure shows a fixed error alert.
 */
package com.zentezo.hbs.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zentezo.hbs.NewsFragment;
import com.zentezo.hbs.ZentezoMainActivity;
import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsDataTask extends AsyncTask<String, String, String> {
    Context mContext;
    String responseStr;

    public GetNewsDataTask(Context context) {
        mContext = context;
        ((ZentezoMainActivity) mContext).showProgressDialog();
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL("https://www.listings.example/service/news.php");
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // No parameters are sent, so output is disabled and no request body is written before
            // the response is read.
            urlConnection.setDoOutput(false);

            InputStream responseStream = null;
            // Replies with status 400 or higher are read from the error stream, so an error body
            // is parsed like any other reply.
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
                // Lines are rejoined with '\r', which the JSON parser skips as whitespace, e.g.
                // lines "a" and "b" become "a\rb\r".
                stringBuilder.append('\r');
            }
            responseStreamReader.close();
            String response = stringBuilder.toString();
            responseStr = response;
            Log.d("Splash data::::", responseStr);
            System.out.println("Splash data::::" + responseStr);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ((ZentezoMainActivity) mContext).hidePregressDialog();
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Always returns null, because onPostExecute reads responseStr rather than its argument.
        return null;

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            // A missing or false status, or an empty data array, leaves the fragment untouched, so
            // it keeps whatever it showed before.
            if (jsonObject.optBoolean("status")) {
                JSONArray dataList = jsonObject.optJSONArray("data");
                if (dataList != null) {
                    if (dataList.length() > 0) {
                        // If the main container no longer holds a NewsFragment when the reply
                        // arrives, the items are discarded.
                        Fragment fragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
                        if (fragment instanceof NewsFragment) {
                            ((NewsFragment) fragment).setResponseFromService(dataList);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", "There are some server resoponse error");
        } catch (Exception e) {
            e.printStackTrace();
            // This also catches the failure from parsing a null responseStr after the request
            // itself failed.
            PrefUtils.showAlertDialog(mContext, "Error", "There are some server resoponse error");
        }
    }
}
