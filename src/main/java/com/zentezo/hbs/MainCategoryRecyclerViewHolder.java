/*
 * Holds the views of one main-category row and reports both a tap and a long press on the row to
 * the ClickListener given at construction, as the row's current adapter position.
 */
package com.zentezo.hbs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class MainCategoryRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
    public TextView txtCategoryName;
    public ImageView imgMainCategoryIcon;
    public CheckBox chkSelecttion;
    public ImageView imgSettingSubCategory;
    private ClickListener listener;
    /**
     * Looks up the four child views once and registers this holder as the row's click and
     * long-click handler; with a null listener both handlers do nothing.
     */
    public MainCategoryRecyclerViewHolder(ClickListener listener, View itemView) {
        super(itemView);
        this.listener=listener;
        txtCategoryName= (TextView) itemView.findViewById(R.id.txtCategoryName);
        imgMainCategoryIcon= (ImageView) itemView.findViewById(R.id.imgMainCategoryIcon);
        chkSelecttion= (CheckBox) itemView.findViewById(R.id.chkSelecttion);
        imgSettingSubCategory= (ImageView) itemView.findViewById(R.id.imgSettingSubCategory);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if(listener!=null){
            listener.onItemClicked(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if(listener!=null){
            listener.onItemClicked(getAdapterPosition());
        }
        // Returning true consumes the long press, so Android does not also deliver onClick and the
        // listener is called once per long press.
        return true;
    }
}
