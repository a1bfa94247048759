package com.zentezo.hbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

/** Rows of places (PlaceItem) mixed with ads (FeatureAdsItem). */
public class AdsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List itemList;

    public AdsRecyclerViewAdapter(Context context, List itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position) instanceof FeatureAdsItem ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new AdsHolder(LayoutInflater.from(context).inflate(R.layout.webview_ads, null));
        }
        return new AdsItemViewHolder(LayoutInflater.from(context).inflate(R.layout.place_bycat_list_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = itemList.get(position);
        if (item instanceof FeatureAdsItem) {
            Picasso.with(context).load(((FeatureAdsItem) item).getImage_path()).into(((AdsHolder) holder).image1);
        } else {
            ((AdsItemViewHolder) holder).bindViewHolder((PlaceItem) item);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    static class AdsHolder extends RecyclerView.ViewHolder {
        final ImageView image1;

        AdsHolder(View itemView) {
            super(itemView);
            image1 = (ImageView) itemView.findViewById(R.id.image1);
        }
    }
}
