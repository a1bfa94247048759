/*
 * Shows the subcategories of the main category passed in the fragment arguments, filtered by a
 * search query, and opens the places of a tapped subcategory. The adapter is built once over
 * shownItems. setTextChangeQuery clears and refills that same list before notifying the adapter,
 * so the list object must never be replaced. Static helpers pick subcategories from the cached
 * PrefUtils lists by category or by category name and build a row adapter; they depend on those
 * caches being filled first.
 */
package com.zentezo.hbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubCategoryFragment extends Fragment implements ClickListener {
    CategoryItem categoryItem;
    List<SubCategoryItem> shownItems = new ArrayList<>();
    RecyclerView subCategoryRecycler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_list_fragment, container, false);
        ((ZentezoMainActivity) getActivity()).setToolbatTitle("Home/Sub Category");
        // The arguments must hold the parent CategoryItem under "main_cat_id"; both the filter and
        // the click handler read it.
        categoryItem = (CategoryItem) getArguments().getSerializable("main_cat_id");
        subCategoryRecycler = (RecyclerView) view.findViewById(R.id.listRecycler);
        subCategoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        subCategoryRecycler.setAdapter(subCategoryAdapter(shownItems, this));
        // Fills the list once with an empty query before the view is returned.
        setTextChangeQuery("");
        return view;
    }

    public void setTextChangeQuery(String query) {
        shownItems.clear();
        for (SubCategoryItem item : ofCategory(categoryItem)) {
            if (CategoryFragment.matches(item.getName(), query))
                shownItems.add(item);
        }
        // Uses the adapter installed in onCreateView, so this method must not run before the view
        // exists.
        subCategoryRecycler.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(int position) {
        PlaceByCategoryFragment fragment = new PlaceByCategoryFragment();
        Bundle bundle = new Bundle();
        // position indexes shownItems, the exact list the adapter shows. The main category is
        // passed along so the next screen has both.
        bundle.putSerializable("subcat_id", shownItems.get(position));
        bundle.putSerializable("main_cat_id", categoryItem);
        fragment.setArguments(bundle);
        // replace swaps out whatever sits in mainframelayout, and with no back-stack entry, Back
        // does not return to this list.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, fragment).commit();
    }

    /** Subcategories whose maincat_id list names the category. */
    static List<SubCategoryItem> ofCategory(CategoryItem category) {
        List<SubCategoryItem> items = new ArrayList<>();
        for (SubCategoryItem item : PrefUtils.SUBCATEGORYLIST) {
            // maincat_id is a comma-separated id list matched token by token: "3,12" matches
            // category 12 but not 1. Tokens are not trimmed, so "3, 12" does not match 12.
            if (Arrays.asList(item.getMaincat_id().split(",")).contains(String.valueOf(category.getMaincat_id())))
                items.add(item);
        }
        return items;
    }

    /** Subcategories of the main category with this name (Classified, Domestic Help). */
    static List<SubCategoryItem> ofCategoryNamed(String name) {
        // The first case-insensitive name match wins; no match gives an empty list.
        for (CategoryItem category : PrefUtils.MAINCATEGORY) {
            if (category.getName().equalsIgnoreCase(name))
                return ofCategory(category);
        }
        return new ArrayList<>();
    }

    static RecyclerView.Adapter subCategoryAdapter(List<SubCategoryItem> items, ClickListener listener) {
        // Anonymous RowAdapter subclass that only supplies each item's name and icon value.
        return new CategoryFragment.RowAdapter<SubCategoryItem>(items, listener) {
            @Override
            String name(SubCategoryItem item) {
                return item.getName();
            }

            @Override
            String icon(SubCategoryItem item) {
                return item.getIcon();
            }
        };
    }
}
