/*
 * FragmentPagerAdapter over a caller-supplied wildcard list whose elements are cast to Fragment
 * per page, with optional tab titles. addFragmentList swaps the whole list and notifies the pager
 * of the change.
 */
package com.ss.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 所有ViewPager的适配器基类
 */

public class BasePagerAdapter extends FragmentPagerAdapter {
    private List<?> mFragment;
    private List< String> mTitleList;
    public BasePagerAdapter(FragmentManager fm, List<?> l) {
        super(fm);
        this.mFragment = l;
    }

    public BasePagerAdapter(FragmentManager fm, List<?> l, List<String> title) {
        super(fm);
        this.mFragment = l;
        this.mTitleList = title;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws ClassCastException if the element at this position is not a Fragment.
        return (Fragment) mFragment.get(position);
    }

    @Override
    public int getCount() {
        if (mFragment == null)
            return 0;
        return mFragment.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container,position,object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are given, the list must be at least as long as the fragment list; without
        // titles every page title is empty.
        return mTitleList == null ? "" : mTitleList.get(position);
    }
    public void addFragmentList(List< ?> fragmentList) {
        if(mFragment!=null){
            // The previous list is emptied in place, so any other holder of that list object sees
            // it cleared too.
            mFragment.clear();
            mFragment = null;
        }
        this.mFragment =fragmentList;
        notifyDataSetChanged();
    }
}
