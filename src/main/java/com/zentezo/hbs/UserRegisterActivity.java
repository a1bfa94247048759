/*
 * Collects a new account's details from a form, checks them field by field, stores them as the
 * current user, then posts the email to a login endpoint to learn whether it is already
 * registered; if not, UpdateLoginInfoTask is started with the stored user and the picture path.
 * The profile picture comes from the camera or a gallery pick via onActivityResult, is decoded off
 * the main thread by resizeImageTask, rewritten as a JPEG by saveBitmapResized and shown in the
 * header image. profileImagePath is the state these steps share: the picker code sets it, resizing
 * reads it, and the registration check passes it on, staying empty until a picture is chosen.
 */
package com.zentezo.hbs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.zentezo.hbs.apicall.UpdateLoginInfoTask;
import com.zentezo.hbs.videocalling.activities.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity {

    AppCompatEditText input_name,input_email,input_password,input_confirm_password,input_town,input_telephone;
    Spinner spinnerDate;
    RadioGroup genderGroup;
    Button btnUserRegister;
    ImageView imgProfileLogo;
    /**
     * Path of the picture handed to UpdateLoginInfoTask; set to the capture target before the
     * camera opens or to the resolved gallery path, and read by resizeImageTask.
     */
    String profileImagePath="";
    /** The picture chosen before the camera was opened, kept again if the capture is cancelled. */
    String previousImagePath="";

    /**
     * Binds the form views, fills the year spinner and wires the back, register and picture
     * handlers; fields are only read inside the click handlers, so no validation happens here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("New User Registration");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back returns to the login screen and finishes this activity, so the half-filled
                // form is dropped rather than left on the back stack; the reverse slide is applied
                // after finish.
                Intent intent=new Intent(UserRegisterActivity.this,SplashScreenLogin.class);
                startActivity(intent);

                finish();
                overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
            }
        });

        input_name=findViewById(R.id.input_name);
        input_email=findViewById(R.id.input_email);
        input_password=findViewById(R.id.input_password);
        input_confirm_password=findViewById(R.id.input_confirm_password);
        input_town=findViewById(R.id.input_town);
        input_telephone=findViewById(R.id.input_telephone);
        spinnerDate=findViewById(R.id.spinnerDate);
        genderGroup=findViewById(R.id.genderGroup);
        btnUserRegister=findViewById(R.id.btnUserRegister);
        imgProfileLogo=findViewById(R.id.imgProfileLogo);

        // Years run newest first from the current year down to 1970, so for a current year Y the
        // list holds Y minus 1969 entries and the spinner starts on the current year.
        int currentYear=Calendar.getInstance().get(Calendar.YEAR);
        List<String> dateList=new ArrayList<>();
        for(int i=currentYear;i>=1970;i--)
        {
            dateList.add(String.valueOf(i));
        }
        ArrayAdapter<String> dateListAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,dateList);
        spinnerDate.setAdapter(dateListAdapter);

        btnUserRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Checks run in order and stop at the first failure, each with its own snackbar;
                // the two passwords are compared after trimming, so "abc " and "abc" count as
                // equal.
                if(input_name.getText().toString().trim().equals(""))
                {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister,"Enter Name",false);
                }
                else if(input_email.getText().toString().trim().equals(""))
                {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister,"Enter Email Address",false);
                }
                else if(!Patterns.EMAIL_ADDRESS.matcher(input_email.getText().toString().trim()).matches())
                {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister,"Enter Valid Email Address",false);
                }
                else if(input_password.getText().toString().trim().equals(""))
                {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister,"Enter Password",false);
                }
                else if(input_confirm_password.getText().toString().trim().equals(""))
                {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister,"Enter confirm Password",false);
                }
                else if (!input_password.getText().toString().trim().equals(input_confirm_password.getText().toString().trim()))
                {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister, "Confirm password not match", false);
                }
                else if(input_town.getText().toString().trim().equals(""))
                {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister,"Enter Town",false);
                }
                else if(input_telephone.getText().toString().trim().equals(""))
                {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister,"Enter Telephone",false);
                }
                else
                {
                    // The trimmed email serves as both username and email; the name is stored
                    // untrimmed while the other text fields are trimmed.
                    String loginUsername=input_email.getText().toString().trim();

                    UserProf userProf=new UserProf();

                    userProf.setFacebook_id("");
                    userProf.setTwitter_id("");
                    userProf.setGoogle_plus_id("");
                    userProf.setUsername(loginUsername);
                    userProf.setEmail(loginUsername);
                    userProf.setPassword(input_password.getText().toString().trim());
                    userProf.setName(input_name.getText().toString());
                    userProf.setHome_town(input_town.getText().toString().trim());
                    userProf.setTelephone(input_telephone.getText().toString().trim());
                    // Any selection other than the male button, including no selection, records
                    // "F".
                    if (genderGroup.getCheckedRadioButtonId() == R.id.radioMale)
                    {
                        userProf.setSex("M");
                    }
                    else
                    {
                        userProf.setSex("F");
                    }
                    // Only the chosen year string is stored as the date of birth.
                    userProf.setDob(spinnerDate.getSelectedItem().toString());
                    userProf.setLogin_type(4);
                    userProf.setAndroid_id(MyApplication.deviceId);
                    userProf.setPhoto_url("");

                    // When the profile already holds a location string, it is merged with the last
                    // known location through getloginLocationData; the literal text "null" is
                    // treated like a missing value.
                    if(userProf.getUser_gps_location()!=null && !userProf.getUser_gps_location().equals("")
                            && !userProf.getUser_gps_location().equals("null")
                            && userProf.getUser_gps_location()!= JSONObject.NULL)
                    {
                        userProf.setUser_gps_location(PrefUtils.getloginLocationData(userProf.getUser_gps_location(), PrefUtils.mLastLocation).toString());

                        if(userProf.getRegister_gps_location()!=null && !userProf.getRegister_gps_location().equals(""))
                        {
                            // The register location is "latitude,longitude", e.g. 51.5 and -0.1
                            // give "51.5,-0.1".
                            userProf.setRegister_gps_location(String.valueOf(PrefUtils.mLastLocation.getLatitude()+","+String.valueOf(PrefUtils.mLastLocation.getLongitude())));

                        }
                        else
                        {
                            userProf.setRegister_gps_location("");
                        }
                    }
                    else
                    {
                        // With no stored value, the location string is built from the last known
                        // location alone; an empty or "null" result clears both location fields.
                        String user_gps_location=PrefUtils.getloginLocationData(null,PrefUtils.mLastLocation);
                        if(user_gps_location!=null && !user_gps_location.equals("")
                                && !user_gps_location.equals("null")
                                && user_gps_location!= JSONObject.NULL)
                        {
                            userProf.setUser_gps_location(user_gps_location.toString());

                            //set register location from the last known location, if any
                            if(PrefUtils.mLastLocation!=null)
                                userProf.setRegister_gps_location(String.valueOf(PrefUtils.mLastLocation.getLatitude()+","+String.valueOf(PrefUtils.mLastLocation.getLongitude()) ));
                            else
                                userProf.setRegister_gps_location("");

                        }
                        else
                        {
                            userProf.setUser_gps_location("");
                            userProf.setRegister_gps_location("");
                        }
                    }


                    // The user is stored before the check starts because CheckLoginTaskLocal and
                    // the follow-up UpdateLoginInfoTask both read it back through getCurrentUser.
                    PrefUtils.setCurrentUser(userProf,UserRegisterActivity.this);
                    new CheckLoginTaskLocal().execute();

                }
            }
        });

        imgProfileLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                chooseImageDialog();
            }
        });
    }

    @Override
    protected View getSnackbarAnchorView() {
        // Snackbars raised through the base activity anchor to the year spinner.
        return findViewById(R.id.spinnerDate);
    }

    /**
     * Item 0 starts a camera capture with request code 1213 and item 1 a gallery pick with 1212;
     * onActivityResult tells the two apart only by these codes.
     */
    void chooseImageDialog()
    {
        final CharSequence[] items = {"Take a Photo", "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Set Profile Picture");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                if (item == 0)
                {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri imgUri = setImageUri();
                    // The old path is saved before profileImagePath points at the capture target,
                    // so a cancelled capture can restore it; the camera writes to the URI passed
                    // as EXTRA_OUTPUT, which is why the path is set before any result arrives.
                    previousImagePath = profileImagePath;
                    profileImagePath = imgUri.getPath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 1213);

                }
                else if (item == 1)
                {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 1212);

                }
            }
        });
        builder.show();
    }

    /**
     * Creates the Zentezo folder at the external storage root if it is missing (one level only) and
     * returns a file URI named from the current milliseconds. For example, 1700000000000 gives
     * "image_1700000000000_.jpg". The file itself is not created here.
     */
    public Uri setImageUri()
    {
        File file = new File(Environment.getExternalStorageDirectory() + "/Zentezo");
        if (!file.exists()) {
            file.mkdir();
        }
        Date d = new Date();
        String fileName = d.getTime() + "_" + ".jpg";
        file = new File(Environment.getExternalStorageDirectory() + "/Zentezo/", "image_" + fileName);
        Uri imgUri = Uri.fromFile(file);
        String path = file.getAbsolutePath();


        return imgUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture leaves the current picture as it is.
        if (resultCode == RESULT_CANCELED) {
            // A cancelled capture wrote no file, so the picture chosen before it is kept.
            if (requestCode == 1213)
                profileImagePath = previousImagePath;
        } else {

            if (requestCode == 1212) {
                // A gallery pick resolves the content URI to a file path; only a non-empty path
                // replaces the current picture and starts resizing, and a null path throws inside
                // the try and is logged, leaving the previous picture in place.
                String realPath = FilePathPref.getPath(this, data.getData());
                try {
                    if (!realPath.equals("")) {
                        profileImagePath = realPath;

                        resizeImageTask();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 1213) {

                try {
                    // For a capture the camera has already written to profileImagePath, so
                    // resizing starts directly.
                    resizeImageTask();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // The superclass is called after handling, for every request code and result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes profileImagePath behind a progress dialog, then on the main thread saves and shows
     * the result; a null bitmap skips saving, so the header image keeps its old picture.
     */
    void resizeImageTask()
    {
        Uri imageAddress = Uri.fromFile(new File(profileImagePath));

        new AsyncTask<Void,Void,Bitmap>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                showProgressDialog();
            }

            @Override
            protected Bitmap doInBackground(Void... params)
            {
                Bitmap resizeBitmap = null;
                try {

                    // The path field is read when the background work runs; any exception leaves
                    // the bitmap null, which is what gets returned.
                    resizeBitmap = PrefUtils.decodeFile(profileImagePath);
                    return  resizeBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    hidePregressDialog();
                }
                return resizeBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                super.onPostExecute(bitmap);
                // The dialog is closed before the null check so it goes away whether or not
                // decoding worked.
                hidePregressDialog();
                if (bitmap != null) {
                    saveBitmapResized(bitmap);
                }
                else
                {
                    System.out.println("Bitamp is null to geeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                }
            }
        }.execute();
    }

    /**
     * Writes the bitmap as a JPEG at quality 75 to a new timestamped file from setImageUri; the
     * finally block loads that file into the header image with Picasso even when the write failed.
     * profileImagePath is not changed here, so registration still passes the picked or captured
     * file.
     */
    void saveBitmapResized(Bitmap bitmap)
    {
        String destination="";

        try {
            destination = setImageUri().getPath();
            FileOutputStream fileOutputStream = new FileOutputStream(new File(destination));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Picasso.with(UserRegisterActivity.this).load(new File(destination)).into(imgProfileLogo);
        }


    }

    /**
     * Posts the stored user's email as form data to the login endpoint and keeps the raw reply in
     * responseStr; doInBackground returns null, so onPostExecute reads the field rather than its
     * argument.
     */
    class CheckLoginTaskLocal extends AsyncTask<String, String, String>
    {

        String responseStr;
        @Override
        protected String doInBackground(String... params)
        {
            URL url =null;
            HttpURLConnection connection = null;
            try {
                url = new URL("https://api.example/service/login_user.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Only the email is sent; getQuery turns the pairs into the string written as the
                // request body.
                List<Pair<String , String>> loginDetails = new ArrayList<>();
                UserProf userCheckLogin =PrefUtils.getCurrentUser(UserRegisterActivity.this);

                loginDetails.add(new Pair<>("email",userCheckLogin.getEmail()));
                System.out.println(url+PrefUtils.getQuery(loginDetails));

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(PrefUtils.getQuery(loginDetails));
                wr.flush();
                wr.close();

                InputStream is;
                // Codes of 400 and above are read from the error stream, since getInputStream
                // throws for them, so the server's error body still reaches the parser.
                if (connection.getResponseCode() >= 400) {

                    is = new BufferedInputStream(connection.getErrorStream());

                } else {
                    is = new BufferedInputStream(connection.getInputStream());
                }

                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // Lines are joined with carriage returns, which the JSON parser skips as
                // whitespace between tokens.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                responseStr = response.toString();

                Log.d("Login data::::", responseStr);

                System.out.println("Login data::::" + responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection whether the request succeeded
                // or threw.
                if (connection != null) {
                    connection.disconnect();
                }

            }



            return null;
        }

        /**
         * A true status with a non-empty data object means the email is already registered, so
         * only an alert is shown; a true status with empty or missing data, or a false or missing
         * status, starts UpdateLoginInfoTask. Any parse failure, including no reply when the
         * request failed, shows the server error snackbar.
         */
        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            try
            {
                JSONObject jsonObject=new JSONObject(responseStr);
                System.out.println("REsponse on post"+responseStr);

                if(jsonObject.optBoolean("status"))
                {
                    JSONObject dataObj=jsonObject.optJSONObject("data");

                    if(dataObj!=null && dataObj.length()>0)
                    {

                        PrefUtils.showAlertDialog(UserRegisterActivity.this,"User Exist", "This email address is already registered with us, Pls login or use \"Forgot Password\" to recover your account OR use new email address.");
                    }
                    else
                    {
                        new UpdateLoginInfoTask(UserRegisterActivity.this,PrefUtils.getCurrentUser(UserRegisterActivity.this),profileImagePath).execute();
                    }
                }
                else
                {


                    new UpdateLoginInfoTask(UserRegisterActivity.this,PrefUtils.getCurrentUser(UserRegisterActivity.this),profileImagePath).execute();
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                PrefUtils.showSnakeForErrororSuccess(input_email,getResources().getString(R.string.server_error),false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                PrefUtils.showSnakeForErrororSuccess(input_email,getResources().getString(R.string.server_error),false);
            }
        }
    }

}
