/*
 * The subcategory list is fetched once, when the fragment object is built, and is drawn through
 * SubCategoryFragment's shared adapter. Each tap asks the subclass for a fresh places fragment and
 * replaces the main frame with it.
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

import java.util.List;

/** The subcategories of one main category, named by category(); a row opens placesFragment() with "subcat_id". */
public abstract class CategoryNamedFragment extends Fragment implements ClickListener {
    /**
     * Runs during construction, before any subclass field initialiser, so category() must return a
     * value that needs no subclass state, as the constant-returning subclasses do.
     */
    List<SubCategoryItem> subCategoryItems = SubCategoryFragment.ofCategoryNamed(category());

    abstract String category();

    abstract Fragment placesFragment();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_list_fragment, container, false);
        ((ZentezoMainActivity) getActivity()).setToolbatTitle("Home/" + category());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(SubCategoryFragment.subCategoryAdapter(subCategoryItems, this));
        return view;
    }

    @Override
    public void onItemClicked(int position) {
        Fragment fragment = placesFragment();
        Bundle bundle = new Bundle();
        // The tapped SubCategoryItem object itself is stored, which requires SubCategoryItem to be
        // Serializable for putSerializable to accept it.
        bundle.putSerializable("subcat_id", subCategoryItems.get(position));
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, fragment).commit();
    }
}
