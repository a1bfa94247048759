/*
 * Fetches the app settings list of named images, stores them in PrefUtils.APP_IMAGES and
 * PrefUtils.PROMO_ICON_IMAGE, and passes three of them to SplashScreenActivity. doInBackground
 * performs a body-less POST and keeps the raw text in responseStr, and onPostExecute parses it on
 * the UI thread. The activity is called only when status is true and data holds at least one
 * image. A false status changes nothing, and a parse failure shows the generic server error alert.
 */
package com.zentezo.hbs.apicall;

import android.os.AsyncTask;
import android.util.Log;

import com.zentezo.hbs.ImageItem;
import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.R;
import com.zentezo.hbs.SplashScreenActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSplashImageTask extends AsyncTask<String, String, String> {
    SplashScreenActivity mContext;
    String responseStr;
    public GetSplashImageTask(SplashScreenActivity mContext){
        this.mContext=mContext;
    }


    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL uri1 = new URL("https://www.api-host.example/service/app_setting.php");
            urlConnection = (HttpURLConnection) uri1.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // No body is sent, so output stays disabled.
            urlConnection.setDoOutput(false);

            int status = urlConnection.getResponseCode();
            InputStream inputStream = null;
            // Bodies of responses with status 400 or higher come from the error stream and are
            // parsed like any other.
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
            Log.d("Splash data::::", responseStr);
            System.out.println("Splash data::::" + responseStr);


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
            if (status){
                JSONArray array=mainObj.optJSONArray("data");
                // Cleared whenever status is true, even when data is then missing or empty; in
                // that case APP_IMAGES stays empty and the activity call is skipped.
                PrefUtils.APP_IMAGES.clear();
                if (null != array && array.length()>0){
                    for (int i=0;i<array.length();i++){
                        // getJSONObject, unlike optJSONObject, throws when an element is not an
                        // object, which ends the loop in the JSONException branch.
                        ImageItem imageItem=new ImageItem(array.getJSONObject(i).toString());
                        // The name match ignores case, so "promo icon" also sets PROMO_ICON_IMAGE,
                        // and with several matches the last one wins. The matching entry is still
                        // added to APP_IMAGES.
                        if (imageItem.getName().equalsIgnoreCase("Promo Icon")){
                            PrefUtils.PROMO_ICON_IMAGE=imageItem.getSplash_icons();

                        }
                        PrefUtils.APP_IMAGES.add(imageItem);
                    }
                    // Runs after the loop, so every image is in APP_IMAGES before the three
                    // lookups by name; the second argument is the fixed text "Message".
                    mContext.updateImageAfterTask(PrefUtils.getImageItem("App Icon").getSplash_icons(),"Message",PrefUtils.getImageItem("Zentezo").getSplash_icons());
                }


            }

        } catch (JSONException je) {
            je.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext,"Error",  mContext.getResources().getString(R.string.server_error));
        }
    }
}
