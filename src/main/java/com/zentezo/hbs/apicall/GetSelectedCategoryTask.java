/*
 * Downloads the user's chosen notification categories and rebuilds the shared
 * PrefUtils.NOTIFICATIONSELECT from the already loaded PrefUtils.MAINCATEGORY. The user id comes
 * from the stored current user through the application context, so the task needs no activity and
 * reads no execute arguments. The raw body passes from doInBackground to onPostExecute through
 * responseStr, and nothing is reported back to a caller. MAINCATEGORY must be filled before this
 * runs, otherwise the selection is cleared and stays empty.
 */
package com.zentezo.hbs.apicall;

import android.os.AsyncTask;
import android.util.Pair;

import com.zentezo.hbs.MyApplication;
import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.UserProf;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSelectedCategoryTask extends AsyncTask<String, String, String> {

    String responseStr;

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL uri1 = new URL("https://www.api-host.example/service/noti_category_list.php");
            urlConnection = (HttpURLConnection) uri1.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Uses the application-wide context because the task holds no activity reference.
            UserProf userProf =PrefUtils.getCurrentUser(MyApplication.getInstance().getApplicationContext());
            List<Pair> param = new ArrayList<>();
            // The numeric user id is sent as its decimal string.
            param.add(new Pair("user_id", String.valueOf(userProf.getUser_id())));

            System.out.println(uri1 + PrefUtils.getQuery(param));
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());

            dos.writeBytes(PrefUtils.getQuery(param));
            dos.flush();
            dos.close();
            int status = urlConnection.getResponseCode();
            InputStream inputStream = null;
            // Bodies of error-status responses are read from the error stream and parsed the same
            // way.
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

            System.out.println("Selected Categ::::" + responseStr);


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
            if (status) {
                // Here data is a single object rather than an array; its category_id holds a
                // comma-separated id list such as "3,7".
                JSONObject object= mainObj.optJSONObject("data");
                if (null != object && object.length()>0){
                    String category_id=object.optString("category_id");
                    String []category = category_id.split(",");
                    if (null != category && category.length>0){
                        // Cleared before matching. A bad token such as the x in "3,x", or the
                        // single empty token from an empty category_id, makes Integer.valueOf
                        // throw partway through, leaving only the matches found so far.
                        PrefUtils.NOTIFICATIONSELECT.clear();
                        // The outer loop walks MAINCATEGORY, so the selection keeps that list's
                        // order. For example, ids "7,3" with MAINCATEGORY ordered 3 then 7 give 3
                        // then 7. An id repeated in category_id adds its category twice, and ids
                        // not in MAINCATEGORY are skipped.
                        for (int i=0;i<PrefUtils.MAINCATEGORY.size();i++){
                            for (int j=0;j<category.length;j++){
                                if (PrefUtils.MAINCATEGORY.get(i).getMaincat_id() ==Integer.valueOf(category[j])){
                                    PrefUtils.NOTIFICATIONSELECT.add(PrefUtils.MAINCATEGORY.get(i));
                                }
                            }
                        }

                    }

                }

            }


        } catch (JSONException je) {
            je.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
