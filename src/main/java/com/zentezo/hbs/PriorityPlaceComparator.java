/*
 * Sorts places by the priority of their package from the shared PrefUtils package list, with the
 * compare arguments swapped so higher priorities come first.
 */
package com.zentezo.hbs;

import java.util.Comparator;

/** Places of the highest package priority first. */
public class PriorityPlaceComparator implements Comparator<PlaceItem> {
    @Override
    public int compare(PlaceItem o1, PlaceItem o2) {
        return Integer.compare(PrefUtils.getPackageItemById(o2.getPacakge_id()).getPriority(),
                PrefUtils.getPackageItemById(o1.getPacakge_id()).getPriority());
    }
}
