/*
 * Asks the server to push a call notification to another user. The callee's id is the first
 * execute argument. The caller's id is taken from the user that PrefUtils.getCurrentUser returns.
 * Both go out as a body built by PrefUtils.getQuery; the reply is only logged and nothing is
 * reported back.
 */
package com.zentezo.hbs.apicall;

import android.os.AsyncTask;
import android.util.Pair;

import com.zentezo.hbs.MyApplication;
import com.zentezo.hbs.PrefUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SendVideoCallingNotificationTask extends AsyncTask<String, String, String> {
    String responseStr;

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL uri1 = new URL("https://www.api-host.example/service/call_push.php");
            urlConnection = (HttpURLConnection) uri1.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            List<Pair<String, String>> param = new ArrayList<>();
            param.add(new Pair<>("user_id", params[0]));
            // Reading the current user through the application context means the task needs no
            // activity reference. The id is sent as text; for example, user_id 42 becomes "42".
            param.add(new Pair<>("caller_id", String.valueOf(PrefUtils.getCurrentUser(MyApplication.getInstance().getApplicationContext()).getUser_id())));
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes drops the high byte of each char, so the query must be ASCII to arrive
            // intact.
            dos.writeBytes(PrefUtils.getQuery(param));
            dos.flush();
            dos.close();

            // Replies at status 400 or above are read from the error stream and, like all replies,
            // only printed.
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
            System.out.println("Call push::::" + responseStr);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }
}
