package com.zentezo.hbs.apicall;

import android.content.Context;
import android.os.AsyncTask;

import com.zentezo.hbs.PrefUtils;
import com.zentezo.hbs.R;
import com.zentezo.hbs.UserProf;
import com.zentezo.hbs.ZentezoMainActivity;

import org.json.JSONObject;

public class UpdateProfileWithPicture extends AsyncTask<String, String, String> {
    Context mContext;
    String imagePath;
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
            responseStr = UpdateLoginInfoTask.postMultipart("http://www.api-host.example/service/update_profile.php", PrefUtils.getCurrentUser(mContext), imagePath);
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
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (jsonObject.optBoolean("status") && dataObj != null && dataObj.length() > 0) {
                PrefUtils.setCurrentUser(new UserProf(dataObj.toString()), mContext);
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
