/*
 * Lists the main categories held in PrefUtils.MAINCATEGORY as rows with a name and an icon. The
 * list is narrowed by a case-insensitive substring query, and tapping a row opens a
 * SubCategoryFragment. The fragment and its RowAdapter share the shownItems list:
 * setTextChangeQuery refills that list in place and then tells the adapter to redraw, and a click
 * position is read back from the same list. onCreateView must run before setTextChangeQuery,
 * because the query needs categoryRecycler and its adapter.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements ClickListener {
    /**
     * The adapter is given this list by reference, so it must be cleared and refilled rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    List<CategoryItem> shownItems = new ArrayList<>();
    RecyclerView categoryRecycler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_list_fragment, container, false);
        ((ZentezoMainActivity) getActivity()).setToolbatTitle("Home/Category");
        categoryRecycler = (RecyclerView) view.findViewById(R.id.listRecycler);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The anonymous subclass tells the shared adapter which CategoryItem fields supply the row
        // text and the icon URL.
        categoryRecycler.setAdapter(new RowAdapter<CategoryItem>(shownItems, this) {
            @Override
            String name(CategoryItem item) {
                return item.getName();
            }

            @Override
            String icon(CategoryItem item) {
                return item.getIcon();
            }
        });
        // An empty query matches every name, since any string contains the empty string, so the
        // first pass shows all categories.
        setTextChangeQuery("");
        return view;
    }

    public void setTextChangeQuery(String query) {
        shownItems.clear();
        for (CategoryItem item : PrefUtils.MAINCATEGORY) {
            if (matches(item.getName(), query))
                shownItems.add(item);
        }
        categoryRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Lower-cases the name, then trims and lower-cases the query before a substring test; for
     * example, name "Home Services" with query " SERV " becomes "serv" and matches.
     */
    static boolean matches(String name, String query) {
        return name.toLowerCase().contains(query.trim().toLowerCase());
    }

    @Override
    public void onItemClicked(int position) {
        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        Bundle bundle = new Bundle();
        // The position indexes the filtered shownItems, not MAINCATEGORY, so the item passed on is
        // the one the user saw.
        bundle.putSerializable("main_cat_id", shownItems.get(position));
        subCategoryFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, subCategoryFragment).commit();
    }

    /** Category / subcategory rows through MainCategoryRecyclerViewHolder. */
    abstract static class RowAdapter<T> extends RecyclerView.Adapter<MainCategoryRecyclerViewHolder> {
        final List<T> items;
        final ClickListener listener;

        RowAdapter(List<T> items, ClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        abstract String name(T item);

        abstract String icon(T item);

        @Override
        public MainCategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
            return new MainCategoryRecyclerViewHolder(listener, v);
        }

        @Override
        public void onBindViewHolder(MainCategoryRecyclerViewHolder holder, int position) {
            T item = items.get(position);
            holder.txtCategoryName.setText(name(item));
            holder.chkSelecttion.setVisibility(View.GONE);
            holder.imgSettingSubCategory.setVisibility(View.GONE);
            // An empty icon clears the image so that a recycled holder does not keep the previous
            // row's picture.
            if (!icon(item).isEmpty())
                Picasso.with(holder.itemView.getContext()).load(icon(item)).into(holder.imgMainCategoryIcon);
            else
                holder.imgMainCategoryIcon.setImageDrawable(null);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
