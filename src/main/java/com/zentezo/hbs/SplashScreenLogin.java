/*
 * Login screen with three ways out. Login posts credentials through LoginTask, Register opens
 * UserRegisterActivity, and Guest stores a guest profile (login type 3, name Guest) as the current
 * user before opening the main screen. LoginTask sends the trimmed email and password as a
 * form-encoded POST on a background thread, keeps the raw reply in a field and parses it on the UI
 * thread. A reply with status true and a non-empty data object becomes the stored current user,
 * with remember-me turned on. Otherwise the server's message or a generic error appears in a
 * dialog.
 */
package com.zentezo.hbs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashScreenLogin extends AppCompatActivity {
    EditText input_email, input_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        input_email = (EditText) findViewById(R.id.input_email);
        input_password = (EditText) findViewById(R.id.input_password);
        ((Button) findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so leading or trailing spaces are never sent.
                new LoginTask().execute(input_email.getText().toString().trim(), input_password.getText().toString().trim());
            }
        });
        ((Button) findViewById(R.id.btnRegister)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashScreenLogin.this, UserRegisterActivity.class));
                // Finishing here means Back from registration does not return to this screen.
                finish();
            }
        });
        ((Button) findViewById(R.id.btnGuest)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest path makes no server call and leaves the remember-me flag as it was.
                UserProf guest = new UserProf();
                guest.setLogin_type(3);
                guest.setName("Guest");
                PrefUtils.setCurrentUser(guest, SplashScreenLogin.this);
                openMain();
            }
        });
    }

    void openMain() {
        startActivity(new Intent(this, ZentezoMainActivity.class));
        // Drops the login screen from the back stack once the main screen is opened.
        finish();
    }

    class LoginTask extends AsyncTask<String, String, String> {
        /**
         * Carries the reply from doInBackground to onPostExecute, since doInBackground always
         * returns null; it stays null when the request fails.
         */
        String responseStr;

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://api.example/service/login_user.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // Caching is off, and both directions are enabled because the request writes a
                // body and reads the reply.
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                List<Pair<String, String>> loginDetails = new ArrayList<>();
                loginDetails.add(new Pair<>("email", params[0]));
                loginDetails.add(new Pair<>("password", params[1]));
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                // writeBytes keeps only the low byte of each char, and the URL-encoded query is
                // plain ASCII, so nothing is lost.
                wr.writeBytes(PrefUtils.getQuery(loginDetails));
                wr.flush();
                wr.close();
                InputStream is;
                // getResponseCode completes the request. For codes of 400 and above the body is
                // read from the error stream, so the server's error JSON can still be parsed.
                if (connection.getResponseCode() >= 400)
                    is = new BufferedInputStream(connection.getErrorStream());
                else
                    is = new BufferedInputStream(connection.getInputStream());
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = rd.readLine()) != null)
                    response.append(line).append('\r');
                rd.close();
                responseStr = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects even after an exception.
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null or non-JSON reply throws here and falls through to the catch below.
                JSONObject jsonObject = new JSONObject(responseStr);
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // Success needs status true and a data object with at least one key; a missing
                // status counts as false.
                if (jsonObject.optBoolean("status") && dataObj != null && dataObj.length() > 0) {
                    PrefUtils.setCurrentUser(new UserProf(dataObj.toString()), SplashScreenLogin.this);
                    PrefUtils.setRememberMe(true, SplashScreenLogin.this);
                    openMain();
                } else {
                    // Shows the server's message, which is empty when the reply has no message
                    // key.
                    PrefUtils.showAlertDialog(SplashScreenLogin.this, "Login", jsonObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network failures and malformed replies both end in the generic server error
                // dialog.
                PrefUtils.showAlertDialog(SplashScreenLogin.this, "Error", getResources().getString(R.string.server_error));
            }
        }
    }
}
