/*
 * Supplies a view pager with pages from a caller-owned fragment list. getItem and getCount read
 * that list directly, so a null list gives zero pages and a null item.
 */
package com.syneno.function.gallery.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syneno.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * List page Adapter
 */
public class PageFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private List<String> pageTitles;

    public PageFragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments != null ? fragments.get(i) : null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    /**
     * Only swaps the reference and does not tell the pager, so the caller has to trigger the
     * pager's data-change notification afterwards.
     */
    public void setFragments(ArrayList<BaseFragment> fragments) {
        this.fragments = fragments;
    }

    public ArrayList<BaseFragment> getFragments() {
        return fragments;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without a title list, the superclass's default title is used.
        return pageTitles != null ? pageTitles.get(position) : super.getPageTitle(position);
    }
}
