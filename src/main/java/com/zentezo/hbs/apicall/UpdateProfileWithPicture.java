/*
 * Uploads the stored current user together with a picture file as a multipart post. Back on the
 * main thread it parses the reply, and on success it stores the returned user, refreshes the
 * navigation header's name and photo, and shows a success snackbar; otherwise it shows the
 * server's message or a generic error dialog. The context must be a ZentezoMainActivity, because
 * the constructor shows its progress dialog and the background step hides it. The reply travels
 * through the responseStr field rather than the task's return value, which is always null.
 */
package com.zentezo.hbs.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.R;
import com.zentezo.hbs.UserProf;
import com.zentezo.hbs.ZentezoMainActivity;

import org.json.JSONObject;

public class UpdateProfileWithPicture extends AsyncTask<String, String, String> {
    Context mContext;
    String imagePath;
    /**
     * Set by doInBackground and read by onPostExecute; it stays null when the upload throws.
     */
    String responseStr;

    // The flag is taken as callers pass it; the one caller (the profile screen) passes false and stays on screen.
    public UpdateProfileWithPicture(Context context, String imagePath, boolean flag) {
        mContext = context;
        this.imagePath = imagePath;
        ((ZentezoMainActivity) mContext).showProgressDialog();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            responseStr = UpdateLoginInfoTask.postMultipart("https://www.api-host.example/service/update_profile.php", PrefUtils.getCurrentUser(mContext), imagePath);
            System.out.println("Update profile::::" + responseStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ((ZentezoMainActivity) mContext).hidePregressDialog();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // A reply that is not a JSON object throws here and falls to the catch, which shows
            // the server-error dialog instead.
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            // Success needs all three conditions: status true, a data object present, and that
            // object non-empty; for example, status true with data {} still takes the else branch
            // and shows the server's message.
            if (jsonObject.optBoolean("status") && dataObj != null && dataObj.length() > 0) {
                UserProf user = new UserProf(dataObj.toString());
                PrefUtils.setCurrentUser(user, mContext);
                View header = ((NavigationView) ((ZentezoMainActivity) mContext).findViewById(R.id.nav_view)).getHeaderView(0);
                ((TextView) header.findViewById(R.id.txtUserName)).setText(user.getName());
                // An empty photo URL leaves the header image as it was.
                if (!user.getPhoto_url().isEmpty())
                    Picasso.with(mContext).load(user.getPhoto_url()).fit().into((ImageView) header.findViewById(R.id.imageView));
                PrefUtils.showSnakeForErrororSuccess(((ZentezoMainActivity) mContext).findViewById(R.id.drawer_layout), "Profile Updated Successfully", true);
            } else {
                PrefUtils.showAlertDialog(mContext, "Update Profile", jsonObject.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}
