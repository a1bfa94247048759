/*
 * Posts a place id to the place-images endpoint on a background thread and hands the resulting
 * image array, or null, back to PlaceDetailActivity. The constructor shows the activity's progress
 * dialog. doInBackground sends the request and stores the raw body in responseStr, and
 * onPostExecute parses that body on the UI thread. doInBackground always returns null, so
 * responseStr is the only channel between the two phases. Callers must pass the place id as the
 * first execute argument.
 */
package com.zentezo.hbs.apicall;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.zentezo.hbs.PlaceDetailActivity;
import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlaceImagesTask extends AsyncTask<String, String, String> {
    PlaceDetailActivity mContext;
    String responseStr;
    /**
     * Shows the progress dialog at construction, before execute, so it is already up while the
     * task waits to start; doInBackground's finally block hides it.
     */
    public GetPlaceImagesTask(PlaceDetailActivity mContext){
        this.mContext=mContext;
        mContext.showProgressDialog();
    }


    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL uri1 = new URL("https://www.api-host.example/service/place_images.php");
            urlConnection = (HttpURLConnection) uri1.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);


            List<Pair> param = new ArrayList<>();
            param.add(new Pair("place_id", params[0]));

            // The query string is built twice, once for this log line and once for the request
            // body.
            System.out.println(uri1 + PrefUtils.getQuery(param));
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());

            // writeBytes keeps only the low eight bits of each char, so the body goes out as one
            // byte per character.
            dos.writeBytes(PrefUtils.getQuery(param));
            dos.flush();
            dos.close();
            int status = urlConnection.getResponseCode();
            InputStream inputStream = null;
            // Responses with status 400 or higher are read from the error stream, so an error body
            // still reaches responseStr and onPostExecute.
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST)
                inputStream = new BufferedInputStream(urlConnection.getErrorStream());
            else
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = r.readLine()) != null) {
                // Lines are rejoined with a carriage return in place of their original line
                // endings.
                sb = sb.append(line).append('\r');
            }
            r.close();
            responseStr = sb.toString();
            Log.d("Splash data::::", responseStr);
            System.out.println("Splash data::::" + responseStr);


        } catch (Exception e) {
            // On any failure responseStr stays null, so the parse in onPostExecute throws and ends
            // in a catch block.
            e.printStackTrace();

        } finally {
            // Runs whether the request succeeded or not, so the dialog shown in the constructor is
            // dismissed on every outcome.
            mContext.hidePregressDialog();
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
            // Every path makes exactly one updateImageAfterTask call. It passes the array when
            // status is true and data holds at least one element, and null otherwise; for example
            // {"status":true,"data":[]} passes null.
            if (status){
                JSONArray array=mainObj.optJSONArray("data");
                if (null != array && array.length()>0){
                    mContext.updateImageAfterTask(array);
                }else {
                    mContext.updateImageAfterTask(null);
                }


            }else {

                mContext.updateImageAfterTask(null);
            }

        } catch (JSONException je) {
            // Parse failures also report null, so the screen can leave its loading state, and then
            // show the generic server error alert.
            je.printStackTrace();
            mContext.updateImageAfterTask(null);
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        } catch (Exception e) {
            e.printStackTrace();
            mContext.updateImageAfterTask(null);
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }

}
