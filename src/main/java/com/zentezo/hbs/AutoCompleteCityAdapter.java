package com.zentezo.hbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Suggests the cities of PrefUtils.PROVINCELIST whose name contains the typed text. */
public class AutoCompleteCityAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final int layout;
    private List<CityItem> cities = new ArrayList<>();

    public AutoCompleteCityAdapter(Context context, int layout, int textViewResourceId) {
        this.context = context;
        this.layout = layout;
    }

    public CityItem getCityName(int position) {
        return cities.get(position);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cities.get(position).getCity_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) v.findViewById(R.id.txtCityName)).setText(cities.get(position).getCity_name());
        return v;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<CityItem> found = new ArrayList<>();
                if (constraint != null) {
                    String text = constraint.toString().trim().toLowerCase();
                    for (ProvinceItem province : PrefUtils.PROVINCELIST) {
                        for (CityItem city : province.getCities()) {
                            if (city.getCity_name().toLowerCase().contains(text)) {
                                found.add(city);
                            }
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                cities = (List<CityItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((CityItem) resultValue).getCity_name();
            }
        };
    }
}
