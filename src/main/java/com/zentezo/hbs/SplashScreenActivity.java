/*
 * Startup screen that launches four background tasks at once and then routes the user. Images for
 * the app icon and logo are loaded only when their URLs are non-empty. setResponseToGoAhead
 * chooses the next screen: on failure it shows the server error dialog and stays here. Otherwise
 * it opens the main screen for a remembered user with a non-zero id, or the login screen, and then
 * finishes.
 */
package com.zentezo.hbs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.zentezo.hbs.apicall.GetHelpPageTask;
import com.zentezo.hbs.apicall.GetPackageTask;
import com.zentezo.hbs.apicall.GetProDisCityTask;
import com.zentezo.hbs.apicall.GetSplashImageTask;

public class SplashScreenActivity extends AppCompatActivity {
    ImageView imgAppIcon, imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        new GetSplashImageTask(this).execute();
        new GetPackageTask().execute();
        new GetHelpPageTask().execute();
        new GetProDisCityTask(this).execute();
    }

    public void updateImageAfterTask(String appIcon, String message, String logo) {
        if (appIcon != null && !appIcon.equals(""))
            Picasso.with(this).load(appIcon).into(imgAppIcon);
        if (logo != null && !logo.equals(""))
            Picasso.with(this).load(logo).into(imgLogo);
    }

    public void setResponseToGoAhead(boolean status) {
        if (!status) {
            PrefUtils.showAlertDialog(this, "Error", getResources().getString(R.string.server_error));
            return;
        }
        // A remembered flag with a stored user id of 0 still leads to the login screen.
        if (PrefUtils.isRememberMe(this) && PrefUtils.getCurrentUser(this).getUser_id() != 0)
            startActivity(new Intent(this, ZentezoMainActivity.class));
        else
            startActivity(new Intent(this, SplashScreenLogin.class));
        // finish removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
