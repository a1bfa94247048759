/*
 * Lets the user edit the profile stored through PrefUtils and choose a new profile picture. When
 * the view is created, the fields are filled from the stored user. The save button checks the
 * fields in order, writes them back to the stored user and starts UpdateProfileWithPicture with
 * the current profileImagePath. Tapping the picture offers the camera, which writes to a new file
 * from setImageUri, or a gallery pick; onActivityResult then sets profileImagePath and calls
 * resizeImageTask, which decodes the image off the main thread before saveBitmapResized writes a
 * compressed copy and shows it. profileImagePath is the state shared by all these steps.
 */
package com.zentezo.hbs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zentezo.hbs.apicall.UpdateProfileWithPicture;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen for editing the stored user profile and picking a new profile picture; it casts its host
 * to ZentezoMainActivity for the progress dialog, so it must be hosted there.
 */
public class UpdateProfileFragment extends Fragment {

    CircleImageView imgProfileLogo;
    EditText input_name,input_email,input_town,input_telephone;
    Spinner spinnerDate;
    RadioGroup genderGroup;
    Button btnUserRegister;

    /**
     * Path of the picture to upload. It starts empty and is set by setImageUri, by a gallery pick
     * and by saveBitmapResized, which points it at the compressed copy; the save button passes
     * whatever it holds at that moment.
     */
    String profileImagePath = "";
    /** The picture chosen before the camera was opened, kept again if the capture is cancelled. */
    String previousImagePath = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed here, so the view is not attached now; the returned view is attached
        // by the fragment manager.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.update_profile_fragment, null);

        // Must run before the listeners are set, because it binds the fields they read and fills
        // them through setData.
        initializeView(view);

        btnUserRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure and show one snackbar; the profile is saved
                // only when every check passes.
                if(input_name.getText().toString().trim().equals("")) {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister, "Enter Name", false);
                }else if(input_email.getText().toString().trim().equals("")) {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister, "Enter Email Address", false);
                }else if (!Patterns.EMAIL_ADDRESS.matcher(input_email.getText().toString().trim()).matches()) {
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister, "Enter Valid Email Address", false);
                }else if(input_town.getText().toString().trim().equals("")){
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister, "Enter Town", false);
                }else if(input_telephone.getText().toString().trim().equals("")){
                    PrefUtils.showSnakeForErrororSuccess(btnUserRegister, "Enter Telephone", false);
                }else{

                    // Only these six fields are overwritten on the stored user, so its other
                    // fields, such as the photo URL, keep their stored values.
                    UserProf userobj = PrefUtils.getCurrentUser(getActivity());
                    userobj.setName(input_name.getText().toString().trim());
                    userobj.setEmail(input_email.getText().toString().trim());
                    userobj.setTelephone(input_telephone.getText().toString().trim());
                    userobj.setHome_town(input_town.getText().toString());
                    // Any checked id other than radioMale gives "F".
                    userobj.setSex((genderGroup.getCheckedRadioButtonId() == R.id.radioMale) ? "M" : "F");
                    // The date of birth is stored as the selected year string only, matching the
                    // list built in setData.
                    userobj.setDob(spinnerDate.getSelectedItem().toString());

                    // The edited user is saved locally before the upload task starts;
                    // profileImagePath is passed as it stands and may still be empty.
                    PrefUtils.setCurrentUser(userobj,getActivity());
                    UpdateProfileWithPicture task = new UpdateProfileWithPicture(getActivity(), profileImagePath, false);
                    task.execute();
                }

            }
        });

        imgProfileLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chooseImageDialog();

            }
        });

        return view;
    }

    private void initializeView(View view) {
        imgProfileLogo = view.findViewById(R.id.imgProfileLogo);
        input_name = view.findViewById(R.id.input_name);
        input_email = view.findViewById(R.id.input_email);
        input_town = view.findViewById(R.id.input_town);
        input_telephone = view.findViewById(R.id.input_telephone);

        spinnerDate = view.findViewById(R.id.spinnerDate);
        genderGroup = view.findViewById(R.id.genderGroup);
        btnUserRegister = view.findViewById(R.id.btnUserRegister);

        // Needs every view above to be bound first, since it writes into them.
        setData();
    }

    public void setData(){

        UserProf userobj = PrefUtils.getCurrentUser(getActivity());

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> listDates = new ArrayList<>();

        // count is the list index of the year being added; selectedPOs stays 0, the current year,
        // when no stored value matches.
        int count = 0;
        int selectedPOs = 0;

        // Years from the current one back to 1970, preselecting the stored year of birth
        while(currentYear >= 1970){

            listDates.add(String.valueOf(currentYear));
            // With current year Y and a stored "Y-2" as text, that year is added third, so
            // selectedPOs becomes 2; a stored value that is not a plain year in range matches
            // nothing.
            if(userobj.getDob() != null && !userobj.getDob().equals("") && String.valueOf(currentYear).equals(userobj.getDob())) {
                selectedPOs = count;
            }
            count++;
            currentYear--;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, listDates);
        spinnerDate.setAdapter(dataAdapter);
        spinnerDate.setSelection(selectedPOs);

        input_name.setText(userobj.getName());
        input_email.setText(userobj.getEmail());
        input_telephone.setText(userobj.getTelephone());
        input_town.setText(userobj.getHome_town());

        // "f" or "F" selects female; null or any other value selects male.
        if(userobj.getSex() != null && userobj.getSex().equalsIgnoreCase("F")){
            genderGroup.check(R.id.radioFemale);
        }else{
            genderGroup.check(R.id.radioMale);
        }


        if(userobj.getPhoto_url() != null && !userobj.getPhoto_url().equals("")) {
            // Picasso loads the URL asynchronously; without a URL the image from the layout stays.
            Picasso.with(getActivity()).load(userobj.getPhoto_url()).into(imgProfileLogo);
        }
    }

    void chooseImageDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Set Profile Picture");
        final CharSequence[] items = {"Take a Photo", "Choose from Gallery"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                /// Capture Image
                                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Saved before setImageUri, which overwrites profileImagePath on
                                // the next line.
                                previousImagePath = profileImagePath;
                                // setImageUri also sets profileImagePath to the file the camera
                                // will write, which the 1213 result branch relies on.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                                intent.putExtra("return-data", true);
                                // Request code 1213 marks a camera capture and 1212 a gallery
                                // pick; onActivityResult tells them apart by these values.
                                startActivityForResult(intent, 1213);
                                break;
                            case 1:
                                // Pick image from gallery
                                Intent intent2 = new Intent();
                                intent2.setType("image/*");
                                intent2.setAction(Intent.ACTION_GET_CONTENT);
                                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(Intent.createChooser(intent2, "Select Image"), 1212);
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Builds a file path in a Zentezo folder at the root of external storage, creating that single
     * folder if absent. The name comes from the current time in milliseconds, so a time of 12345
     * gives image_12345_.jpg. The file itself is not created here.
     */
    public Uri setImageUri() {
        File directory = new File(Environment.getExternalStorageDirectory()+ "/Zentezo");
        if (!directory.exists())
            directory.mkdir();

        Date date = new Date();
        String newPicFile = date.getTime()+ "_.jpg";

        File newfile = new File(Environment.getExternalStorageDirectory()+ "/Zentezo/", "image_"+newPicFile);

        Uri outBitmap = Uri.fromFile(newfile);

        // Side effect used by both the camera flow and saveBitmapResized.
        profileImagePath = newfile.getAbsolutePath();

        return outBitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick changes nothing, and a cancelled capture keeps the earlier picture (below).
        if (resultCode != Activity.RESULT_CANCELED) {
            if(requestCode == 1212){
                // An empty result leaves profileImagePath unchanged; an exception is caught below
                // and also leaves it unchanged.
                String selectedImagePath = FilePathPref.getPath(getActivity(), data.getData());
                try {
                    if (!selectedImagePath.equals("")) {

                        profileImagePath = selectedImagePath;

                        resizeImageTask();

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            else if (requestCode == 1213) {
                try {

                    // profileImagePath already names the file the camera wrote, set in
                    // setImageUri.
                    resizeImageTask();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1213) {
            // A cancelled capture wrote no file, so the picture chosen before it is kept.
            profileImagePath = previousImagePath;
        }
        // Called last, after the path has been updated.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The decode runs in doInBackground, off the main thread, while the host's progress dialog is
     * shown.
     */
    void resizeImageTask(){

        Uri.fromFile(new File(profileImagePath));

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                ((ZentezoMainActivity) getActivity()).showProgressDialog();

            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap supPic = null;

                try {

                    // A null result is handled in onPostExecute by skipping the save.
                    supPic = PrefUtils.decodeFile(profileImagePath);


                } catch (Exception e) {
                    e.printStackTrace();
                    ((ZentezoMainActivity) getActivity()).hidePregressDialog();
                }


                return supPic;
            }

            @Override
            protected void onPostExecute(Bitmap supPic) {
                super.onPostExecute(supPic);
                // The fragment may have left its activity while decoding.
                if (getActivity() == null)
                    return;

                ((ZentezoMainActivity) getActivity()).hidePregressDialog();

                // A failed decode leaves profileImagePath on the unresized source image.
                if (supPic != null) {

                    // Runs on the main thread, so the view update in saveBitmapResized is done
                    // there.
                    saveBitmapResized(supPic);

                } else {
                    System.out.println("Bitamp is null to geeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                }

            }

        }.execute();
    }

    /**
     * Writes the bitmap as a JPEG at quality 75 to a new file from setImageUri, then shows it.
     */
    void saveBitmapResized(Bitmap bitmap){
        String imagePath = "";
        // Kept so profileImagePath can be restored if writing the copy fails.
        String source = profileImagePath;
        try {
            // This makes a fresh file and moves profileImagePath to it, so a later upload sends
            // the compressed copy rather than the source image. If the copy cannot be written,
            // profileImagePath goes back to the source.
            imagePath = setImageUri().getPath();
            FileOutputStream out = new FileOutputStream(new File(imagePath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.flush();
            out.close();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            profileImagePath = source;
        } catch (Exception e) {
            e.printStackTrace();
            profileImagePath = source;
        } finally {
            // Runs whether the write succeeded or failed, loading whatever imagePath holds.
            Picasso.with(getActivity()).load(new File(imagePath)).into(imgProfileLogo);
        }
    }

}
