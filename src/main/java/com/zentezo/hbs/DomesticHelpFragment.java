/*
 * Subcategory list for the "Domestic Help" category, whose rows open a DomesticByCategoryFragment.
 */
package com.zentezo.hbs;

import androidx.fragment.app.Fragment;

public class DomesticHelpFragment extends CategoryNamedFragment {
    @Override
    String category() {
        return "Domestic Help";
    }

    @Override
    Fragment placesFragment() {
        return new DomesticByCategoryFragment();
    }
}
