/*
 * Lets a user replace a place's banner and five gallery images, shown as six list rows backed by
 * one shared string list. On start it posts the place id to the image service and fills the list
 * with the returned URLs. Each row's edit button opens a camera-or-gallery chooser whose request
 * code encodes the row. The chosen image is decoded in the background, saved again as a JPEG under
 * external storage and uploaded as multipart form data. The images are then fetched again, and
 * each row shows whatever its slot held when it was last bound.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zentezo.hbs.videocalling.activities.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPlaceImageActivity extends BaseActivity {
    RecyclerView imageRecyclerView;
    /**
     * Request code for a gallery pick of the banner row. The banner is list slot 0, so it needs a
     * code outside the 1 to 5 range used by the image rows.
     */
    private  final int PLACEBANNER=1000;
    /**
     * Offset added to a row's request code when the camera is used, so onActivityResult can tell
     * captures from gallery picks. For example, row 3 becomes 2003 and the banner becomes 3000.
     */
    private  final int CAPTURE_IMAGE=2000;
    /**
     * Place passed in the launching intent under the key placeItem. Its ids build both service
     * URLs.
     */
    PlaceItem placeItem;
    /**
     * Slot 0 is the banner and slots 1 to 5 are the place images. Each slot holds an http URL, a
     * local file path, or an empty string meaning no image.
     */
    ArrayList<String> arrayList=new ArrayList<>();
    /**
     * Created on the first completed fetch and reused afterwards, so later fetches only notify it.
     */
    EditImageAdapter editADapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_place_image_activity);
        // The fetch at the end of onCreate dereferences this, so the activity expects the extra to
        // be present.
        placeItem=(PlaceItem) getIntent().getSerializableExtra("placeItem");
        imageRecyclerView=(RecyclerView)findViewById(R.id.imageRecyclerView);
        imageRecyclerView.setHasFixedSize(true);
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Place Images");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Six empty slots give six rows before any data arrives. They also make set(index) valid
        // for indexes 0 to 5, which the fetch, the pickers and setImageUri all use.
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");

        // The fetch runs after the list is seeded. Its onPostExecute attaches the adapter, so the
        // recycler has no adapter until this request finishes.
        new GetPlaceImagesTask().execute(String.valueOf(placeItem.getPlace_id()));
    }

    /**
     * Supplies the image list as the view BaseActivity anchors its snackbars to.
     */
    @Override
    protected View getSnackbarAnchorView() {
        return findViewById(R.id.imageRecyclerView);
    }


    /**
     * Holds the thumbnail, edit button and caption of one row inflated from edit_img_item.
     */
    public class EditImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imgViewEdit;
        FloatingActionButton floatingEdit;
        TextView txtPlaceImageText;

        public EditImageViewHolder(View itemView) {
            super(itemView);

            imgViewEdit=(ImageView)itemView.findViewById(R.id.imgViewEdit);
            floatingEdit=(FloatingActionButton) itemView.findViewById(R.id.floatingEdit);
            txtPlaceImageText=(TextView)itemView.findViewById(R.id.txtPlaceImageText);

        }
    }


    /**
     * Binds each list slot to one row. The item count follows the list size, which is six after
     * onCreate.
     */
    class EditImageAdapter extends RecyclerView.Adapter<EditImageViewHolder>{

        @Override
        public EditImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the layout_ attributes on the root of edit_img_item are not
            // applied.
            View view=  LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_img_item,null);
            return new EditImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final EditImageViewHolder holder, final int position) {
            // Row 0 is captioned as the banner and the other rows as numbered images. Both
            // branches load the picture the same way.
            if (position==0){
                holder.txtPlaceImageText.setText("Place Banner Image");
           // Non-empty values containing http are loaded as remote URLs and anything else as a
           // local file path. An empty slot goes straight to the fallback icon.
           if (arrayList.get(position)!=null&&!arrayList.get(position).equals("")){
               if(arrayList.get(position).contains("http")){
                   Picasso.with(EditPlaceImageActivity.this).load(arrayList.get(position)).into(holder.imgViewEdit, new com.squareup.picasso.Callback() {
                       @Override
                       public void onSuccess() {

                       }

                       @Override
                       public void onError() {
                           // On a failed load, the row falls back to the stored Place Icon splash
                           // URL, or to the bundled logo when no such URL is stored.
                           ImageItem imageItem = PrefUtils.getImageItem("Place Icon");
                           if (imageItem != null && imageItem.getSplash_icons() != null && !imageItem.getSplash_icons().equals("")) {
                               Picasso.with(EditPlaceImageActivity.this).load(imageItem.getSplash_icons()).into(holder.imgViewEdit);
                           } else
                               Picasso.with(EditPlaceImageActivity.this).load(R.drawable.logo_icon).into(holder.imgViewEdit);


                       }
                   });
               }else {
                   // Local paths here are the ones written by setImageUri or by a gallery pick in
                   // onActivityResult.
                   Picasso.with(EditPlaceImageActivity.this).load(new File(arrayList.get(position))).into(holder.imgViewEdit, new com.squareup.picasso.Callback() {
                       @Override
                       public void onSuccess() {

                       }

                       @Override
                       public void onError() {
                           ImageItem imageItem = PrefUtils.getImageItem("Place Icon");
                           if (imageItem != null && imageItem.getSplash_icons() != null && !imageItem.getSplash_icons().equals("")) {
                               Picasso.with(EditPlaceImageActivity.this).load(imageItem.getSplash_icons()).into(holder.imgViewEdit);
                           } else
                               Picasso.with(EditPlaceImageActivity.this).load(R.drawable.logo_icon).into(holder.imgViewEdit);


                       }
                   });

               }
           }else{
               // Empty slot: show the Place Icon splash image when one is stored, otherwise the
               // logo.
               ImageItem imageItem = PrefUtils.getImageItem("Place Icon");
               if (imageItem != null && imageItem.getSplash_icons() != null && !imageItem.getSplash_icons().equals("")) {
                   Picasso.with(EditPlaceImageActivity.this).load(imageItem.getSplash_icons()).into(holder.imgViewEdit);
               } else
                   Picasso.with(EditPlaceImageActivity.this).load(R.drawable.logo_icon).into(holder.imgViewEdit);
           }
            }else{
                // The caption uses the position directly, so rows read Place Image 1 to Place
                // Image 5.
                holder.txtPlaceImageText.setText("Place Image "+position);
                if (arrayList.get(position)!=null&&!arrayList.get(position).equals("")){
                    if(arrayList.get(position).contains("http")){
                        Picasso.with(EditPlaceImageActivity.this).load(arrayList.get(position)).into(holder.imgViewEdit, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                ImageItem imageItem = PrefUtils.getImageItem("Place Icon");
                                if (imageItem != null && imageItem.getSplash_icons() != null && !imageItem.getSplash_icons().equals("")) {
                                    Picasso.with(EditPlaceImageActivity.this).load(imageItem.getSplash_icons()).into(holder.imgViewEdit);
                                } else
                                    Picasso.with(EditPlaceImageActivity.this).load(R.drawable.logo_icon).into(holder.imgViewEdit);


                            }
                        });
                    }else {
                        Picasso.with(EditPlaceImageActivity.this).load(new File(arrayList.get(position))).into(holder.imgViewEdit, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                ImageItem imageItem = PrefUtils.getImageItem("Place Icon");
                                if (imageItem != null && imageItem.getSplash_icons() != null && !imageItem.getSplash_icons().equals("")) {
                                    Picasso.with(EditPlaceImageActivity.this).load(imageItem.getSplash_icons()).into(holder.imgViewEdit);
                                } else
                                    Picasso.with(EditPlaceImageActivity.this).load(R.drawable.logo_icon).into(holder.imgViewEdit);


                            }
                        });

                    }
                }else{
                    ImageItem imageItem = PrefUtils.getImageItem("Place Icon");
                    if (imageItem != null && imageItem.getSplash_icons() != null && !imageItem.getSplash_icons().equals("")) {
                        Picasso.with(EditPlaceImageActivity.this).load(imageItem.getSplash_icons()).into(holder.imgViewEdit);
                    } else
                        Picasso.with(EditPlaceImageActivity.this).load(R.drawable.logo_icon).into(holder.imgViewEdit);
                }
            }
            // The listener is attached again on each bind so it captures the row's current
            // position.
            holder.floatingEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner passes PLACEBANNER (1000) instead of 0 so its result can be told
                    // apart. Other rows pass their position, 1 to 5.
                    if (position==0){
                        chooseImageDialog(PLACEBANNER);
                    }else
                    chooseImageDialog(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

    }

    /**
     * Uploads the file at filePath as a multipart POST to the add endpoint with is_edit=1, using
     * tag_name as the form field name. It returns the response body when the status is 200, and
     * otherwise the text There is no response. Because this is blocking network I/O, EditImageTask
     * calls it from its background thread.
     */
    String callServer(String filePath,String tag_name) {
        try {
            FileInputStream mFileInputStream = new FileInputStream(new File(filePath));
            // Takes everything from the last slash on, so the name keeps its leading slash, e.g.
            // /image_123_3.jpg. For a path with no slash, lastIndexOf gives -1 and substring
            // throws, which the generic catch turns into the fallback text.
            String lastName = filePath.substring(filePath.lastIndexOf("/"), filePath.length());
            if (lastName == null || lastName.equals(""))
                lastName = "temp.png";
            System.out.println("File NAME :::::" + lastName);
            // Both ids travel as query parameters. The request body carries only the file part.
            URL connectURL = new URL("https://www.placeimages.example/service/place_image_add.php?user_id=" + placeItem.getUser_id() + "&place_id=" + placeItem.getPlace_id() + "&is_edit=1");

            System.out.println(connectURL);
            String boundary = "*****";
            String Tag = "hello";

            HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            // This boundary must match the delimiters written into the body below.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Also sends the field name as a request header whose value is the local file path.
            conn.setRequestProperty(tag_name, filePath);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("--" + boundary + "\r\n");

            dos.writeBytes("Content-Disposition: form-data; name=" + tag_name + ";fileName="
                    + lastName + "" + "\r\n");
            dos.writeBytes("\r\n");
            // Each chunk is at most 1 MiB, sized from available(). For a 300 KB file, one read
            // takes everything; the next available() is 0, the zero-length read returns 0 and the
            // loop ends.
            int bytesAvailable = Math.min(mFileInputStream.available(), 1048576);
            byte[] buffer = new byte[bytesAvailable];
            int bufferSize = bytesAvailable;
            int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                try {
                    dos.write(buffer, 0, bytesRead);
                    bytesAvailable = Math.min(mFileInputStream.available(), 1048576);
                    bufferSize = bytesAvailable;
                    bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                } catch (OutOfMemoryError e) {
                    break;
                }
            }

            dos.writeBytes("\r\n");
            // The closing delimiter ends the body. getResponseCode then completes the request and
            // waits for the reply.
            dos.writeBytes("--" + boundary + "--" + "\r\n");
            int serverResponseCode = 0;
            serverResponseCode = conn.getResponseCode();
            String serverResponseMessage = conn.getResponseMessage();
            Log.i(Tag, "HTTP Response is : " + serverResponseMessage + ": " + serverResponseCode);
            if (serverResponseCode == 200) {
                BufferedReader bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String input;
                StringBuilder sb = new StringBuilder();
                while ((input = bf.readLine()) != null) {
                    Log.i(Tag, "response is" + input);

                    sb.append(input);
                }
                // Parsed only to check that the body is JSON. A 200 body that is not JSON throws
                // here and yields the fallback text. The raw string is returned and parsed again
                // in EditImageTask.
                JSONObject object = new JSONObject(sb.toString());

                Log.i(Tag, "JSONArray respoine here " + object);
                return sb.toString();
            }
            // Reached only when the status is not 200, because the 200 branch returns before these
            // closes.
            mFileInputStream.close();
            dos.flush();
            dos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "There is no response";

    }

/**
 * Offers camera or gallery for one row. choosImage is that row's code: 1 to 5, or PLACEBANNER for
 * the banner.
 */
void chooseImageDialog(final int choosImage){
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

    alertDialog.setTitle("Set Profile Picture");

    final CharSequence[] items = {"Take a Photo",
            "Choose from Gallery"};

    alertDialog.setItems(items, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    {
                    // The camera writes its picture to the URI supplied as EXTRA_OUTPUT.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // setImageUri stores the target path in the row's slot before the camera
                        // starts. onActivityResult later reads the path back from that slot.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri(choosImage));
                    // Camera results return with CAPTURE_IMAGE added, e.g. row 2 gives 2002 and
                    // the banner 3000.
                    startActivityForResult(intent,choosImage+CAPTURE_IMAGE);
                }
                  break;
                case 1:

                {
                    Intent  intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Gallery results return with the plain row code, 1 to 5 or 1000.
                    startActivityForResult(Intent.createChooser(intent, ""),
                            choosImage);
                }
                break;

                default:
                    break;
            }
        }
    });

    alertDialog.show();

}
    /**
     * Builds a timestamped file under the Zentezo folder of external storage and records its path
     * in the slot for imageKey, mapping PLACEBANNER to slot 0. For example, key 3 at time t gives
     * image_t_3.jpg in slot 3. Any other key is used directly as a list index, so it must be 0 to
     * 5.
     */
    public Uri setImageUri(int imageKey) {

        File folder = new File(Environment.getExternalStorageDirectory()
                + "/Zentezo");

        if (!folder.exists()) {
            // mkdir creates only the last folder level and its result is not checked, so a failure
            // surfaces later, when the file is written.
            folder.mkdir();
        }

        long timestamp = new Date().getTime();

        final File file = new File(
                Environment.getExternalStorageDirectory()
                        + "/Zentezo/", "image_" + (timestamp + "_"+imageKey+".jpg"));

        Uri imgUri = Uri.fromFile(file);
        String path = file.getAbsolutePath();
       if(imageKey==PLACEBANNER)
           arrayList.set(0,path);
       else
        arrayList.set(imageKey,path);

        return imgUri;
    }

    /**
     * Builds a timestamped _temp.jpg URI in the same folder without touching the list.
     */
    public Uri getTempUri() {

        File folder = new File(Environment.getExternalStorageDirectory()
                + "/Zentezo");

        if (!folder.exists()) {
            folder.mkdir();
        }

        long timestamp = new Date().getTime();

        final File file = new File(
                Environment.getExternalStorageDirectory()
                        + "/Zentezo/", "image_" + (timestamp + "_temp"+".jpg"));

        Uri imgUri = Uri.fromFile(file);
        return imgUri;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery picks return the slot (1-5) or PLACEBANNER; camera captures add CAPTURE_IMAGE to it

        if (resultCode != RESULT_CANCELED) {
          // Gallery result for an image row: the content URI is resolved to a file path. An empty
          // path leaves the list unchanged.
          if (requestCode >=1 && requestCode <=5) {

                Uri selectedImageUri = data.getData();
                String selectedImagePath = FilePathPref.getPath(EditPlaceImageActivity.this,
                        selectedImageUri);

                if (selectedImagePath.equals("")) {

                } else {
                    // The slot gets the original path first. saveBitmapResized later overwrites it
                    // with the path of the saved JPEG copy.
                    arrayList.set(requestCode, selectedImagePath);
                    if (arrayList.get(requestCode).equals("")) {

                    } else {
                // Only local files are resized and uploaded. The tag names the server field,
                // photo_url_1 to photo_url_5.
                if (!arrayList.get(requestCode).contains("http"))

                    resizeImageTask(selectedImagePath, requestCode, "photo_url_"+requestCode);

                    }
                }
        }else if (requestCode >= CAPTURE_IMAGE && requestCode <= CAPTURE_IMAGE + 5) {
              // Camera result for an image row: subtracting CAPTURE_IMAGE recovers the slot, whose
              // path setImageUri stored before launch. The range also admits 2000, which maps to
              // slot 0.
              String placePath=arrayList.get(requestCode - CAPTURE_IMAGE);
              if(placePath.equals("")){

              }else{
                  if (!placePath.contains("http"))
                  resizeImageTask(placePath, requestCode - CAPTURE_IMAGE, "photo_url_"+(requestCode - CAPTURE_IMAGE));
              }

            } else if (requestCode == PLACEBANNER + CAPTURE_IMAGE) {

                // Banner capture (3000) reads the path setImageUri stored in slot 0 and uploads it
                // under the field name image.
                String placePhotoPath = arrayList.get(0);
                if (placePhotoPath.equals("")) {
                } else {
                    if (placePhotoPath.equals("")) {

                    } else {
                        if (!placePhotoPath.contains("http"))
                        resizeImageTask(placePhotoPath, 0, "image");
                    }
                }

            } else if (requestCode == PLACEBANNER) {
                // Banner gallery pick. Unlike the image-row branch, the path is stored before the
                // empty check, so an empty result also clears slot 0.
                Uri selectedImageUri = data.getData();
                String selectedImagePath = FilePathPref.getPath(
                        this, selectedImageUri);
                arrayList.set(0, selectedImagePath);

                if (arrayList.get(0).equals("")) {

                } else {
                    if (!arrayList.get(0).contains("http"))
                    resizeImageTask(selectedImagePath, 0, "image");
                }
            }
        }else{
            // Cancelled results go to the base class. Other unmatched codes are ignored.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Decodes the file with PrefUtils.decodeFile off the main thread and passes the bitmap to
     * saveBitmapResized on the main thread. Here requestCode is the list slot, 0 to 5, not an
     * activity request code.
     */
    void resizeImageTask(final String filepath, final int requestCode, final String tag) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
             showProgressDialog();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    Bitmap img = null;
                    img = PrefUtils
                            .decodeFile(filepath);
                    return img;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when decoding throws. onPostExecute hides the dialog again in every
                // case.
                hidePregressDialog();
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                super.onPostExecute(bm);
                hidePregressDialog();
                // A null bitmap ends the flow with no upload and nothing shown to the user.
                if(bm!=null) {
                    saveBitmapResized(requestCode, bm,tag);
                } else {
                    System.out.println("Bitamp is null to geeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                }
            }
        }.execute();
    }
    /**
     * Saves the bitmap as a quality-75 JPEG to a new file from setImageUri, which also points the
     * slot at that file, then starts the upload. Any failure while writing returns before the
     * upload, and the slot still holds the new path.
     */
    void saveBitmapResized(int requestCode, Bitmap bmp,String tag) {
        String srcImagePath="";
        try {

            // Slot 0 arrives as 0, not PLACEBANNER, and setImageUri's else branch still maps it to
            // index 0.
            srcImagePath=setImageUri(requestCode).getPath();
            FileOutputStream out = new FileOutputStream(new File(srcImagePath));
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.flush();
            out.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        new EditImageTask(srcImagePath,tag).execute();
    }

    /**
     * Runs callServer in the background, then reports the outcome and fetches the images again.
     */
    class EditImageTask extends AsyncTask<String, String, String> {
        String sourceFile;
        String responseStr,tagname;
        public EditImageTask(String profileImage,String tagname) {
        sourceFile=profileImage;
            this.tagname=tagname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The reply is kept in a field instead of being returned, and onPostExecute reads
                // it from there.
                responseStr =  callServer(sourceFile,tagname);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hidePregressDialog();
            try {
                System.out.println("REsponse on post" + responseStr);
                // The text There is no response is not JSON, so a failed upload throws here and is
                // caught. In that case there is no toast and no refetch.
                JSONObject jsonObject = new JSONObject(responseStr);
                // Success depends only on the boolean status field. A missing or false value gives
                // the failure toast.
                if(jsonObject.optBoolean("status")){
                    Toast.makeText(EditPlaceImageActivity.this,"Successfully updated image",Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(EditPlaceImageActivity.this,"Failed to update image",Toast.LENGTH_SHORT).show();

                // Refetching replaces local paths with server URLs in slots 1 onward, for as many
                // entries as the server returns.
                new GetPlaceImagesTask().execute(String.valueOf(placeItem.getPlace_id()));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the place id to the image-list service and merges the reply into the list.
     */
    class GetPlaceImagesTask extends AsyncTask<String, String, String> {
        String responseStr;

    public GetPlaceImagesTask(){
        // The dialog is shown on the thread that constructs the task and hidden in the finally
        // block of doInBackground.
        showProgressDialog();
    }
        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection conn = null;
            DataOutputStream os = null;
            try {
                URL url = new URL("https://www.placeimages.example/service/place_images.php");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                List<Pair<String, String>> params1 = new ArrayList<Pair<String, String>>();
                // params[0] is the place id as a string, form-encoded by PrefUtils.getQuery.
                params1.add(new Pair("place_id", params[0]));

                System.out.println(url + (PrefUtils.getQuery(params1)));
                os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(PrefUtils.getQuery(params1));
                os.flush();
                os.close();
                InputStream inputStream;
                // For statuses of 400 and above the error stream is read, so an error body is
                // stored the same way as a normal one.
                try {
                    // get stream
                    if (conn.getResponseCode() >= 400) {
                        inputStream = new BufferedInputStream(conn.getErrorStream());
                    } else {
                        inputStream = new BufferedInputStream(conn.getInputStream());
                    }
                    // parse stream
                    BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    StringBuffer result = new StringBuffer();
                    while ((line = responseBuffer.readLine()) != null) {
                        // Lines are joined with carriage returns, which the JSON parser treats as
                        // whitespace.
                        result.append(line).append('\r');
                    }
                    responseBuffer.close();
                    responseStr = result.toString();
                    Log.d("Splash data::::", responseStr);
                    System.out.println("Splash data::::" + responseStr);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

                e.printStackTrace();

            } finally {
                // Runs after success or failure. A failed request leaves responseStr null.
                hidePregressDialog();
                if (conn != null)
                    conn.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null or non-JSON response makes this throw. The catch leaves the list as it
                // is, and the finally block still attaches or refreshes the adapter.
                JSONObject jsonObject = new JSONObject(responseStr);
                System.out.println("REsponse on post" + responseStr);
                if(jsonObject.optBoolean("status")){
                        // The place icon fills the banner only when the slot is empty, so a local
                        // banner path from an upload is kept.
                        if(arrayList.get(0).equals("")) {
                            arrayList.set(0, placeItem.getPlace_icon());
                        }
                    JSONArray jsonArray=jsonObject.optJSONArray("data");
                    if(jsonArray!=null &&jsonArray.length()>0){
                        // Entry i goes to slot i+1; for example, three URLs fill slots 1 to 3 and
                        // leave 4 and 5 unchanged. A sixth entry makes set throw at index 6, which
                        // is caught below after slots 1 to 5 are filled.
                        for(int i=0;i<jsonArray.length();i++){
                            arrayList.set(i+1,jsonArray.optString(i));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // The first completed fetch attaches the adapter; later fetches only notify it.
                if(editADapter==null){
                    editADapter=new EditImageAdapter();
                    imageRecyclerView.setAdapter(editADapter);
                } else {
                    editADapter.notifyDataSetChanged();
                }

            }
        }
    }
}
