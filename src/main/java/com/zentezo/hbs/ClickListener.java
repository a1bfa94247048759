/*
 * Receives the adapter position of a tapped list row.
 */
package com.zentezo.hbs;

public interface ClickListener {
    void onItemClicked(int position);
}
