package com.zentezo.hbs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

/** A place row with its picture (place_bycat_list_item). */
public class AdsItemViewHolder extends RecyclerView.ViewHolder {
    public TextView txtPlaceName, txtPlaceTown, txtPlaceDistance;
    public ImageView imgPlaceIcon, imgPrommo;

    public AdsItemViewHolder(View itemView) {
        super(itemView);
        txtPlaceName = (TextView) itemView.findViewById(R.id.txtPlaceName);
        txtPlaceTown = (TextView) itemView.findViewById(R.id.txtPlaceTown);
        txtPlaceDistance = (TextView) itemView.findViewById(R.id.txtPlaceDistance);
        imgPlaceIcon = (ImageView) itemView.findViewById(R.id.imgPlaceIcon);
        imgPrommo = (ImageView) itemView.findViewById(R.id.imgPrommo);
    }

    public void bindViewHolder(PlaceItem pi) {
        Context context = itemView.getContext();
        txtPlaceName.setText(pi.getPlace_name());
        txtPlaceTown.setText(pi.getCity_name());
        PrefUtils.calculateDistance(context, txtPlaceDistance, pi);
        Picasso.with(context).load(TextUtils.isEmpty(pi.getPlace_icon()) ? null : pi.getPlace_icon()).into(imgPlaceIcon);
        if ("1".equals(pi.getIs_promo())) {
            imgPrommo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(PrefUtils.PROMO_ICON_IMAGE)) {
                Picasso.with(context).load(PrefUtils.PROMO_ICON_IMAGE).into(imgPrommo);
            }
        } else {
            imgPrommo.setVisibility(View.GONE);
        }
    }
}
