/*
 * Pager adapter backed by two parallel lists, one of fragments and one of tab titles, which
 * addFragment fills in step. The order of addFragment calls sets the page order, and getItem,
 * getCount and getPageTitle all read those lists by the same index.
 */
package com.belrarix.drivingroutefinder.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {

        super(fm);

    }

    @Override
    public Fragment getItem(int position) {

        return mFragments.get(position);

    }

    @Override
    public int getCount() {

        return mFragments.size();

    }

    public void addFragment(Fragment fragment, String title) {

        mFragments.add(fragment);
        mTitles.add(title);

    }

    @Override
    public CharSequence getPageTitle(int position) {

        return mTitles.get(position);

    }

}
