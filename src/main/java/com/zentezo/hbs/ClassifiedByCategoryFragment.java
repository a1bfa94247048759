/*
 * Places screen for Classified subcategories; only its toolbar title differs from the parent.
 */
package com.zentezo.hbs;

public class ClassifiedByCategoryFragment extends SubCategoryPlacesFragment {
    @Override
    String title() {
        return "Home/Classified/Places";
    }
}
