/*
 * Lists the places held in the static itemPlaces field, one row per place with its name and
 * coordinates.
 */
package com.zentezo.hbs;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchMapResultActivity extends AppCompatActivity {
    /**
     * Must be assigned before this activity starts, because onCreate iterates it directly.
     */
    public static ArrayList<PlaceItem> itemPlaces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_map_result_activity);
        // A place named Cafe at 10.5, 20.25 gives "Cafe" followed by a new line reading "Lat 10.5,
        // Lng 20.25".
        List<String> rows = new ArrayList<>();
        for (PlaceItem placeItem : itemPlaces)
            rows.add(placeItem.getPlace_name() + "\nLat " + placeItem.getLat() + ", Lng " + placeItem.getLng());
        ((ListView) findViewById(R.id.lstMapPlaces)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
