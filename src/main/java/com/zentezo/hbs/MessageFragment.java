/*
 * Messages screen that starts a GetNotificationMessageTask when its view is created.
 * setResponseFromService turns a JSON array of messages into two-line rows shown in a ListView.
 */
package com.zentezo.hbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zentezo.hbs.apicall.GetNotificationMessageTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends Fragment {
    ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        ((ZentezoMainActivity) getActivity()).setToolbatTitle("Messages");
        listView = (ListView) view.findViewById(R.id.listView);
        TextView txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        txtNoData.setText("No Messages");
        // The empty view shows "No Messages" while the list has no adapter or no rows.
        listView.setEmptyView(txtNoData);
        new GetNotificationMessageTask(getActivity()).execute();
        return view;
    }

    public void setResponseFromService(JSONArray dataList) {
        List<Map<String, String>> rows = new ArrayList<>();
        // Each element is expected to be a JSON object; optJSONObject gives null for anything
        // else.
        for (int i = 0; i < dataList.length(); i++) {
            JSONObject object = dataList.optJSONObject(i);
            Map<String, String> row = new HashMap<>();
            row.put("title", object.optString("title"));
            // The second line is the message text, a newline, then the create_at value; missing
            // keys read as empty strings.
            row.put("text", object.optString("message") + "\n" + object.optString("create_at"));
            rows.add(row);
        }
        // A new adapter replaces any earlier one, so each call shows only the rows it was given;
        // an empty array leaves the empty view visible.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
