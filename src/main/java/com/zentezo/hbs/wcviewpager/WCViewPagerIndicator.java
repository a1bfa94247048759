/*
 * Builds its pager and dot row in the constructor. setAdapter hands the adapter to the pager and
 * creates one gray dot per page, and setSelectedindicator repaints the dots. Nothing here listens
 * to page changes, so callers must call setSelectedindicator themselves, and only after
 * setAdapter, since before it there are no dots.
 */
package com.zentezo.hbs.wcviewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** A ViewPager above a row of one dot per page. */
public class WCViewPagerIndicator extends LinearLayout {
    private final ViewPager viewPager;
    private final LinearLayout indicators;

    public WCViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context);
        // The pager gets a generated id so it has one of its own for saving and restoring state.
        viewPager.setId(View.generateViewId());
        // A height of 0 with weight 1 lets the pager take all the height the dot row leaves.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        indicators = new LinearLayout(context);
        indicators.setGravity(Gravity.CENTER);
        addView(indicators, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        indicators.removeAllViews();
        // Dots are 10 dp converted to pixels; at density 2 that gives 20 px dots with 10 px side
        // margins and 20 px above and below.
        int size = (int) (10 * getResources().getDisplayMetrics().density);
        // The dot count is fixed here; a later change in the adapter's page count is not shown
        // until setAdapter runs again.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each dot gets its own drawable, so recoloring one leaves the rest alone.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.GRAY);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            indicators.addView(view, lp);
        }
    }

    /**
     * An out-of-range position leaves every dot gray; the cast relies on the backgrounds set in
     * setAdapter.
     */
    public void setSelectedindicator(int position) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            ((GradientDrawable) indicators.getChildAt(i).getBackground()).setColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
