/*
 * Shows a vertical list of places for the subcategory passed in the fragment's arguments, with the
 * toolbar title supplied by a subclass through title(). onCreateView wires an adapter and a tap
 * listener to the placeItems list, then starts a background request keyed by the subcategory id.
 * setResponseFromService refills that list from a JSON array and refreshes the adapter. A tap
 * opens the detail screen for the place at that position.
 */
package com.zentezo.hbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentezo.hbs.apicall.GetPlaceBySubCategoryTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** The places of one subcategory (argument "subcat_id"), for the classified and domestic help screens. */
public abstract class SubCategoryPlacesFragment extends Fragment {
    /**
     * This list object is handed to the adapter, so setResponseFromService clears and refills it
     * in place.
     */
    List<PlaceItem> placeItems = new ArrayList<>();
    RecyclerView placeRecycler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity must be a ZentezoMainActivity, or the toolbar cast that follows
        // throws.
        View view = inflater.inflate(R.layout.recycler_list_fragment, container, false);
        ((ZentezoMainActivity) getActivity()).setToolbatTitle(title());
        // The "subcat_id" argument holds a whole SubCategoryItem, not just its id.
        SubCategoryItem subCategory = (SubCategoryItem) getArguments().getSerializable("subcat_id");
        placeRecycler = (RecyclerView) view.findViewById(R.id.listRecycler);
        placeRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        placeRecycler.setAdapter(new AdsRecyclerViewAdapter(getActivity(), placeItems));
        placeRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), placeRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PlaceDetailActivity.class);
                // position indexes placeItems directly, so it only picks the tapped place while
                // the adapter shows the list in the same order.
                intent.putExtra("place", placeItems.get(position));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // The id is sent as text; for example, subcat_id 7 goes out as "7".
        new GetPlaceBySubCategoryTask(getActivity()).execute(String.valueOf(subCategory.getSubcat_id()));
        return view;
    }

    abstract String title();

    /**
     * Needs onCreateView to have run first, because placeRecycler is set there. A null array still
     * clears the list, so old places are not kept.
     */
    public void setResponseFromService(JSONArray jsonArray) {
        placeItems.clear();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++)
                placeItems.add(new PlaceItem(jsonArray.optJSONObject(i).toString()));
        }
        placeRecycler.getAdapter().notifyDataSetChanged();
    }
}
