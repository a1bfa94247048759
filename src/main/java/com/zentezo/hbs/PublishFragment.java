/*
 * Lists the user's published places as "name (unique id)" rows and reloads them with
 * GetMyPlacesTask on every resume. setResponseFromService rebuilds the data from a JSON array of
 * place objects and installs a new adapter. Tapping a row opens EditPlaceImageActivity with that
 * PlaceItem. Because places and labels are built in the same order, a row position indexes places
 * directly.
 */
package com.zentezo.hbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zentezo.hbs.apicall.GetMyPlacesTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PublishFragment extends Fragment {
    ListView listView;
    List<PlaceItem> places = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        ((ZentezoMainActivity) getActivity()).setToolbatTitle("Publish");
        listView = (ListView) view.findViewById(R.id.listView);
        TextView txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        txtNoData.setText("No place published yet");
        // The no-data text shows while the adapter is missing or empty, so it also appears before
        // the first response arrives.
        listView.setEmptyView(txtNoData);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), EditPlaceImageActivity.class);
                // The position is valid for places because the adapter's rows were built from it
                // in the same order.
                intent.putExtra("placeItem", places.get(position));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made in the pushed activity are picked
        // up.
        new GetMyPlacesTask(getActivity()).execute();
    }

    public void setResponseFromService(JSONArray jsonArray) {
        places = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // A null array leaves both lists empty, which brings up the no-data text.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                PlaceItem placeItem = new PlaceItem(jsonArray.optJSONObject(i).toString());
                places.add(placeItem);
                // A place named Cafe with unique id Z12 is labelled "Cafe (Z12)".
                names.add(placeItem.getPlace_name() + " (" + placeItem.getUnique_id() + ")");
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
