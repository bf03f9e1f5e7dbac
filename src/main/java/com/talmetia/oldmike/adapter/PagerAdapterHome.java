/*
 * A FragmentPagerAdapter bound to the given FragmentManager that reports zero pages and returns
 * null from getItem, so a ViewPager using it shows no pages.
 */
package com.talmetia.oldmike.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapterHome extends FragmentPagerAdapter {

    private List list= new ArrayList();

    public PagerAdapterHome(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
