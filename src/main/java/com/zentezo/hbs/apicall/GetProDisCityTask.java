/*
 * Fetches the province list with a body-less POST, replaces the shared PrefUtils.PROVINCELIST with
 * the parsed items, and tells SplashScreenActivity whether to continue. doInBackground stores the
 * raw body in responseStr. onPostExecute then parses it on the UI thread and calls
 * setResponseToGoAhead exactly once on every path. The execute arguments are not read.
 */
package com.zentezo.hbs.apicall;

import android.os.AsyncTask;
import android.util.Log;

import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.ProvinceItem;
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

public class GetProDisCityTask extends AsyncTask<String, String, String> {
    SplashScreenActivity mContext;
    String responseStr;
    public GetProDisCityTask(SplashScreenActivity mContext){
        this.mContext=mContext;
    }


    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL uri1 = new URL("https://www.api-host.example/service/province_list.php");
            urlConnection = (HttpURLConnection) uri1.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // No request body is written, so output stays disabled and only the response is read.
            urlConnection.setDoOutput(false);

            int status = urlConnection.getResponseCode();
            InputStream inputStream = null;
            // Error statuses of 400 and above are read from the error stream, so their body is
            // still parsed.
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
            Log.d("Login data::::", responseStr);
            System.out.println("Login data::::" + responseStr);


        } catch (Exception e) {
            // A failed request leaves responseStr null; the parse in onPostExecute then throws and
            // reports false.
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
                // The list is cleared only when the new data array is non-empty. An empty or
                // missing array keeps the previous provinces while still reporting status true.
                if (null != array && array.length()>0){
                    PrefUtils.PROVINCELIST.clear();
                    for (int i=0;i<array.length(); i++){
                        // Each element is passed to ProvinceItem as its JSON text, in server
                        // order.
                        ProvinceItem item=new ProvinceItem(array.optJSONObject(i).toString());
                        PrefUtils.PROVINCELIST.add(item);
                    }
                }
            }
             // Reports the server's status flag; optBoolean gives false when the key is absent.
             mContext.setResponseToGoAhead(status);

        } catch (JSONException je) {
            je.printStackTrace();
            mContext.setResponseToGoAhead(false);
        }
        catch (Exception e) {
            e.printStackTrace();
            mContext.setResponseToGoAhead(false);
        }
    }

}
