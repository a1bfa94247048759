/*
 * Registers a user by posting the profile fields, plus an optional picture, as multipart form
 * data, and signs the user in on success. The constructor shows the registration screen's progress
 * dialog. doInBackground runs postMultipart and keeps the reply in responseStr, and onPostExecute
 * decides the outcome on the main thread. On success it saves the user returned by the server, not
 * the profile that was sent, then opens the main activity and closes the registration screen.
 */
package com.zentezo.hbs.apicall;

import android.content.Intent;
import android.os.AsyncTask;

import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.R;
import com.zentezo.hbs.UserProf;
import com.zentezo.hbs.UserRegisterActivity;
import com.zentezo.hbs.ZentezoMainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class UpdateLoginInfoTask extends AsyncTask<String, String, String> {
    UserRegisterActivity mContext;
    UserProf userProf;
    String imagePath;
    String responseStr;

    public UpdateLoginInfoTask(UserRegisterActivity mContext, UserProf userProf, String imagePath) {
        this.mContext = mContext;
        this.userProf = userProf;
        this.imagePath = imagePath;
        mContext.showProgressDialog();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // If postMultipart throws, responseStr stays null, so onPostExecute fails to parse it
            // and shows the server error dialog.
            responseStr = postMultipart("https://www.api-host.example/service/registration.php", userProf, imagePath);
            System.out.println("Registration::::" + responseStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mContext.hidePregressDialog();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            // Success needs status true and a non-empty "data" object. For example,
            // {"status":true,"data":{}} counts as a failure and shows the server's "message", or
            // an empty text if that key is missing.
            if (jsonObject.optBoolean("status") && dataObj != null && dataObj.length() > 0) {
                PrefUtils.setCurrentUser(new UserProf(dataObj.toString()), mContext);
                mContext.startActivity(new Intent(mContext, ZentezoMainActivity.class));
                mContext.finish();
            } else {
                PrefUtils.showAlertDialog(mContext, "Registration", jsonObject.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }

    // Posts every field of the user as multipart/form-data, with the picture (if the file exists) as part "photo"
    static String postMultipart(String address, UserProf user, String imagePath) throws Exception {
        // The millisecond timestamp makes the boundary differ between calls. The header names it
        // without the leading "--" that each part line adds.
        String boundary = "*****" + System.currentTimeMillis();
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(address).openConnection();
        try {
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            // Going through toJson means strings left null on the user are not sent at all, while
            // empty strings are sent as empty parts. Keys follow the JSONObject's own iteration
            // order.
            JSONObject fields = new JSONObject(user.toJson());
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
                // Values are written as UTF-8 bytes, unlike the header lines written with
                // writeBytes, so non-ASCII values keep their characters while keys and the file
                // name must be ASCII.
                dos.write(fields.optString(key).getBytes("UTF-8"));
                dos.writeBytes("\r\n");
            }
            // imagePath must not be null, since File rejects null. A path to a missing file or to
            // a directory just leaves out the photo part.
            File file = new File(imagePath);
            if (file.isFile()) {
                // The picture is labelled image/jpeg whatever its real format.
                dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    dos.write(buffer, 0, read);
                }
                in.close();
                dos.writeBytes("\r\n");
            }
            // The closing delimiter adds a trailing "--"; with boundary "*****1" the body ends
            // "--*****1--\r\n".
            dos.writeBytes("--" + boundary + "--\r\n");
            dos.flush();
            dos.close();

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
            return sb.toString();
        } finally {
            // Runs on both success and exception; an exception still propagates to doInBackground.
            urlConnection.disconnect();
        }
    }
}
