/*
 * Loads the places in one subcategory from the place_list service and delivers them to whichever
 * listing fragment is in the main container. The caller passes the subcategory id as the first
 * execute argument. doInBackground posts that id and stores the reply in responseStr, and
 * onPostExecute parses it on the UI thread. A PlaceByCategoryFragment,
 * ClassifiedByCategoryFragment or DomesticByCategoryFragment receives the data array, or null when
 * the status is false or the array is missing or empty. The context must be a ZentezoMainActivity,
 * because the constructor casts it to show the progress dialog.
 */
package com.zentezo.hbs.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zentezo.hbs.ClassifiedByCategoryFragment;
import com.zentezo.hbs.DomesticByCategoryFragment;
import com.zentezo.hbs.ZentezoMainActivity;
import com.zentezo.hbs.PlaceByCategoryFragment;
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

public class GetPlaceBySubCategoryTask extends AsyncTask<String, String, String> {
    Context mContext;
    /**
     * Set only at the end of a complete read, and stays null if any earlier step throws.
     */
    String responseStr;
    public GetPlaceBySubCategoryTask(Context context) {
        mContext = context;
        ((ZentezoMainActivity) mContext).showProgressDialog();
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL("https://www.listings.example/service/place_list.php");
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            List<Pair<String, String>> params = new ArrayList<>();
            // strings[0] is the subcategory id; calling execute() with no arguments throws here,
            // is caught below, and ends as the server_error alert when the null reply fails to
            // parse.
            params.add(new Pair<>("subcat_id", strings[0]));
            System.out.println(url + PrefUtils.getQuery(params));
            // Parameters are written as the POST body, and the stream is closed before the
            // response code is requested.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(PrefUtils.getQuery(params));
            wr.flush();
            wr.close();

            InputStream responseStream = null;
            // From status 400 up, the body sits on the error stream, and reading it keeps the
            // server's reply available to the parser.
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
                // Each line gets '\r' in place of its break, e.g. "{" and "}" become "{\r}\r",
                // which is still valid JSON.
                stringBuilder.append('\r');
            }
            responseStreamReader.close();
            String response = stringBuilder.toString();
            responseStr = response;
            Log.d("Sub Category data::::", responseStr);
            System.out.println("Sub Category::::" + responseStr);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            ((ZentezoMainActivity) mContext).hidePregressDialog();
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Returns null, because the reply reaches onPostExecute through responseStr.
        return null;

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            // All three checks must pass for data to be delivered. {"status":true,"data":[{...}]}
            // goes to the fragment, while {"status":true,"data":[]} or {"status":false} falls to
            // the else branch and sends null.
            if (jsonObject.optBoolean("status") && jsonObject.optJSONArray("data") != null && jsonObject.optJSONArray("data").length() > 0) {
                JSONArray dataList = jsonObject.optJSONArray("data");
                if (dataList != null) {
                    if (dataList.length() > 0) {
                        // The target is whatever fragment occupies mainframelayout when the reply
                        // arrives; if it is none of the three types, the result is dropped.
                        Fragment fragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
                        if (fragment instanceof PlaceByCategoryFragment) {
                            ((PlaceByCategoryFragment) fragment).setResponseFromService(dataList);
                        } else if (fragment instanceof ClassifiedByCategoryFragment) {
                            ((ClassifiedByCategoryFragment) fragment).setResponseFromService(dataList);
                        } else if (fragment instanceof DomesticByCategoryFragment) {
                            ((DomesticByCategoryFragment) fragment).setResponseFromService(dataList);
                        }
                    }
                }
            } else {
                // null stands for a refused or empty result, and is sent to whichever of the three
                // fragment types is showing.
                Fragment fragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
                if (fragment instanceof PlaceByCategoryFragment) {
                    ((PlaceByCategoryFragment) fragment).setResponseFromService(null);
                } else if (fragment instanceof ClassifiedByCategoryFragment) {
                    ((ClassifiedByCategoryFragment) fragment).setResponseFromService(null);
                } else if (fragment instanceof DomesticByCategoryFragment) {
                    ((DomesticByCategoryFragment) fragment).setResponseFromService(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike GetMyPlacesTask, errors here only show the alert, and the fragment is not
            // sent null.
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when responseStr is null after a failed request, since parsing null
            // throws.
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}
