/*
 * Shows one place in detail from the PlaceItem passed in the launching intent. It fills text views
 * with the place's fields, its distance from the last known location and its icon. It then starts
 * two background tasks keyed by the place id: one for images, and one for reviews that also sends
 * the current user's id. Two public methods turn JSON arrays into the image strip and the review
 * list, each clearing its container first so a repeat call replaces earlier rows. They use the
 * layouts looked up in onCreate, so they must run after it.
 */
package com.zentezo.hbs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zentezo.hbs.apicall.GetPlaceImagesTask;
import com.zentezo.hbs.apicall.GetReviewListTask;
import com.zentezo.hbs.videocalling.activities.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceDetailActivity extends BaseActivity {
    PlaceItem placeItem;
    LinearLayout linPlaceImages, linReviews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_detail_activity);
        // The intent must carry a PlaceItem under the "place" key; every later step in this method
        // reads it.
        placeItem = (PlaceItem) getIntent().getSerializableExtra("place");
        ((TextView) findViewById(R.id.txtPlaceName)).setText(placeItem.getPlace_name());
        ((TextView) findViewById(R.id.txtPlaceTown)).setText(placeItem.getCity_name());
        ((TextView) findViewById(R.id.txtPlaceAddress)).setText(placeItem.getAddress());
        ((TextView) findViewById(R.id.txtPlaceTelephone)).setText(placeItem.getTelephone());
        ((TextView) findViewById(R.id.txtPlaceDescription)).setText(placeItem.getDescription());
        PrefUtils.calculateDistance(this, (TextView) findViewById(R.id.txtPlaceDistance), placeItem);
        // PlaceItem stores an empty string for a missing icon key, so such a place skips the image
        // load and leaves the icon view untouched.
        if (!placeItem.getPlace_icon().isEmpty())
            Picasso.with(this).load(placeItem.getPlace_icon()).into((ImageView) findViewById(R.id.imgPlaceIcon));
        linPlaceImages = (LinearLayout) findViewById(R.id.linPlaceImages);
        linReviews = (LinearLayout) findViewById(R.id.linReviews);
        String placeId = String.valueOf(placeItem.getPlace_id());
        new GetPlaceImagesTask(this).execute(placeId);
        new GetReviewListTask(this).execute(placeId, String.valueOf(PrefUtils.getCurrentUser(this).getUser_id()));
    }

    public void updateImageAfterTask(JSONArray array) {
        linPlaceImages.removeAllViews();
        if (array == null)
            return;
        // 120 dp converted to pixels for a square thumbnail; at density 2.0 each image is 240 by
        // 240 pixels.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < array.length(); i++) {
            String url = array.optString(i);
            // Empty entries are skipped so no blank tile is added to the strip.
            if (url.isEmpty())
                continue;
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            linPlaceImages.addView(imageView);
            Picasso.with(this).load(url).into(imageView);
        }
    }

    public void reviewResponseFromServer(JSONArray array) {
        linReviews.removeAllViews();
        if (array == null)
            return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject review = array.optJSONObject(i);
            // attachToRoot is false because the row is added explicitly below. The platform
            // two-line layout shows name plus rating on the first line, so name X with rating 4
            // gives "X (4)", and the comment on the second line.
            View row = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, linReviews, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(review.optString("name") + " (" + review.optString("rating") + ")");
            ((TextView) row.findViewById(android.R.id.text2)).setText(review.optString("comment"));
            linReviews.addView(row);
        }
    }

    @Override
    protected View getSnackbarAnchorView() {
        // Supplies this layout's scroll view as the anchor that the BaseActivity hook asks for.
        return findViewById(R.id.scrollPlaceDetail);
    }
}
