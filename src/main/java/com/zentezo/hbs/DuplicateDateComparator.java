package com.zentezo.hbs;

import java.util.Comparator;

/** Newest create_at first ("yyyy-MM-dd HH:mm:ss" sorts as text). */
public class DuplicateDateComparator implements Comparator<PlaceItem> {
    @Override
    public int compare(PlaceItem o1, PlaceItem o2) {
        return o2.getCreate_at().compareTo(o1.getCreate_at());
    }
}
