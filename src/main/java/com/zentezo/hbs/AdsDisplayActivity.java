/*
 * Shows the ads passed in the intent as a full-screen pager, four ads per page. The page count is
 * worked out once in onCreate and the adapter reports it for every page. A page-change listener
 * keeps the next button on all but the last page and the skip button on the last or only page;
 * skip closes the screen and next moves one page on.
 */
package com.zentezo.hbs;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentezo.hbs.wcviewpager.WCViewPagerIndicator;

import java.util.ArrayList;

public class AdsDisplayActivity extends AppCompatActivity {
    int counter;
    /**
     * Static, and replaced from the intent on every onCreate.
     */
    static ArrayList<PlaceItem> adslist;
    // ViewPager Variable
    int pageCoutner=0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This will Make the Activity Full Screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature request must come before setContentView, which is why the content is
        // set only afterwards.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ads_display);

        // ads passed in by the caller
        adslist = (ArrayList<PlaceItem>) getIntent().getSerializableExtra("adslist");
        // set page counter size, four ads per page
        counter = adslist.size() / 4;
        // if has remaining ads
        if (adslist.size() % 4 != 0)
            counter++;
        final WCViewPagerIndicator wcViewPagerIndicator = (WCViewPagerIndicator) findViewById(R.id.wcviewpager);

        final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // set viewpager counter
        wcViewPagerIndicator.setAdapter(viewPagerAdapter);
        wcViewPagerIndicator.setSelectedindicator(pageCoutner);
        // only one page shows the skip button, otherwise the next button
        if (viewPagerAdapter.getCount() == 1) {
            findViewById(R.id.intro_btn_skip).setVisibility(View.VISIBLE);
            findViewById(R.id.intro_btn_next).setVisibility(View.GONE);
        } else {
            findViewById(R.id.intro_btn_skip).setVisibility(View.GONE);
            findViewById(R.id.intro_btn_next).setVisibility(View.VISIBLE);
        }
        // switch between the skip and next buttons when the page changes
        wcViewPagerIndicator.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps pageCoutner equal to the page actually shown, including after swipes, so
                // the next button advances from the right place.
                pageCoutner = i;
                wcViewPagerIndicator.setSelectedindicator(i);
                // With 3 pages, indexes 0 and 1 show next and index 2 shows skip.
                if (i != viewPagerAdapter.getCount() - 1 && viewPagerAdapter.getCount() != 1) {
                    // if not last page
                    findViewById(R.id.intro_btn_skip).setVisibility(View.GONE);
                    findViewById(R.id.intro_btn_next).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.intro_btn_skip).setVisibility(View.VISIBLE);
                    findViewById(R.id.intro_btn_next).setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        findViewById(R.id.intro_btn_skip).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.intro_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem fires onPageSelected, which then sets pageCoutner again to the
                // selected index.
                pageCoutner++;
                wcViewPagerIndicator.getViewPager().setCurrentItem(pageCoutner);
            }
        });
    }


    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new PageFragment();

            Bundle data = new Bundle();
            // send integer value as page number
            data.putInt("com.zentezo.hbs.PAGE", position + 1);

            fragment.setArguments(data);

            return fragment;
        }

        /**
         * Uses the count computed in onCreate, so it must be set before setAdapter queries it.
         */
        @Override
        public int getCount() {
            // set limit of fragment required
            return counter;
        }

    }



}
