/*
 * Subcategory list for the "Classified" category, whose rows open a ClassifiedByCategoryFragment.
 */
package com.zentezo.hbs;

import androidx.fragment.app.Fragment;

public class ClassifiedFragment extends CategoryNamedFragment {
    @Override
    String category() {
        return "Classified";
    }

    @Override
    Fragment placesFragment() {
        return new ClassifiedByCategoryFragment();
    }
}
