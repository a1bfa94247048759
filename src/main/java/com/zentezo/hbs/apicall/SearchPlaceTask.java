/*
 * Posts search parameters to the place search service and delivers the result to the place list in
 * the main activity. The constructor takes a ready list of name/value pairs and three flags, and
 * shows the activity's progress dialog at once. doInBackground sends the pairs as the body built
 * by PrefUtils.getQuery and keeps the reply in responseStr. onPostExecute parses it and finds the
 * fragment now in R.id.mainframelayout. Only if that fragment is a PlaceByCategoryFragment does it
 * receive the data, with the flags passed on unchanged.
 */
package com.zentezo.hbs.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zentezo.hbs.PlaceByCategoryFragment;
import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.R;
import com.zentezo.hbs.ZentezoMainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class SearchPlaceTask extends AsyncTask<String, String, String> {
    Context mContext;
    List<Pair<String, String>> params;
    boolean isListAlert, isLoadPicture, isPromoes;
    String responseStr;

    /**
     * context must be a ZentezoMainActivity, since the constructor and doInBackground both cast
     * it. Any other Context throws here, before anything is sent.
     */
    public SearchPlaceTask(Context context, List<Pair<String, String>> params, boolean isListAlert, boolean isLoadPicture, boolean isPromoes) {
        mContext = context;
        this.params = params;
        this.isListAlert = isListAlert;
        this.isLoadPicture = isLoadPicture;
        this.isPromoes = isPromoes;
        ((ZentezoMainActivity) mContext).showProgressDialog();
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://www.api-host.example/service/search_place.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            System.out.println(url + PrefUtils.getQuery(params));
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the query must be ASCII to go
            // through unchanged.
            wr.writeBytes(PrefUtils.getQuery(params));
            wr.flush();
            wr.close();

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
            System.out.println("Search::::" + responseStr);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ((ZentezoMainActivity) mContext).hidePregressDialog();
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
            Fragment fragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainframelayout);
            // If another fragment fills the container, the result is dropped with no message. A
            // status of false, or a "data" value that is not an array, reaches the fragment as a
            // null array.
            if (fragment instanceof PlaceByCategoryFragment) {
                ((PlaceByCategoryFragment) fragment).setSearchResponse(jsonObject.optBoolean("status") ? jsonObject.optJSONArray("data") : null, isListAlert, isLoadPicture, isPromoes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a reply that fails to parse, or an exception while handing it over, shows the
            // generic server error. A status of false does not.
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}
