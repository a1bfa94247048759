/*
 * Builds a vertical column of up to four ad rows when the view is created, reading them by page
 * number from the static AdsDisplayActivity.adslist.
 */
package com.zentezo.hbs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

/** Page "com.zentezo.hbs.PAGE" (from 1) of AdsDisplayActivity.adslist, four ads a page. */
public class PageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        // Page 1 starts at index 0; page 3 starts at (3-1)*4 = 8 and covers indices 8 to 11.
        int first = (getArguments().getInt("com.zentezo.hbs.PAGE") - 1) * 4;
        // The size check lets the last page hold fewer than four ads.
        for (int i = first; i < first + 4 && i < AdsDisplayActivity.adslist.size(); i++) {
            PlaceItem ad = AdsDisplayActivity.adslist.get(i);
            View v = inflater.inflate(R.layout.ads_page_item, page, false);
            ((TextView) v.findViewById(R.id.txtAdsName)).setText(ad.getPlace_name());
            // Picasso rejects an empty path string, so an empty icon is passed as null instead.
            Picasso.with(getActivity()).load(TextUtils.isEmpty(ad.getPlace_icon()) ? null : ad.getPlace_icon())
                    .into((ImageView) v.findViewById(R.id.imgAds));
            // Zero height with weight 1 splits the page height evenly among the rows.
            page.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return page;
    }
}
