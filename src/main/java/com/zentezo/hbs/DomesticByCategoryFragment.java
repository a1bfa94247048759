/*
 * Places screen for Domestic Help subcategories; only its toolbar title differs from the parent.
 */
package com.zentezo.hbs;

public class DomesticByCategoryFragment extends SubCategoryPlacesFragment {
    @Override
    String title() {
        return "Home/Domestic Help/Places";
    }
}
