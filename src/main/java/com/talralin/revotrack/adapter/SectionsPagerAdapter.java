/*
 * Supplies the three fixed pages of the main ViewPager: map, remote and car status at positions 0,
 * 1 and 2. It keeps references to the fragments it creates and to whichever page is currently
 * primary, so callers can reach them directly.
 */
package com.talralin.revotrack.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talralin.revotrack.views.MapFragment;
import com.talralin.revotrack.views.RemoteFragment;
import com.talralin.revotrack.views.StatusFragment;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private StatusFragment mStatusFragment;
    private MapFragment mMapFragment;
    private RemoteFragment mRemoteFragment;
    private Fragment mPrimaryItem;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        switch (position){
            case 0:
                mMapFragment = new MapFragment();
                return mMapFragment;
            case 1:
                mRemoteFragment = new RemoteFragment();
                return mRemoteFragment;
            case 2:
                mStatusFragment = new StatusFragment();
                return mStatusFragment;
            default:
                return null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this as the current page changes; the cast holds because getItem returns
        // only fragments.
        mPrimaryItem = (Fragment)object;
    }

    public Fragment getPrimaryItem() {
        return mPrimaryItem;
    }

    public StatusFragment getStatusFragment() {
        return mStatusFragment;
    }

    public MapFragment getMapFragment() {
        return mMapFragment;
    }

    public RemoteFragment getRemoteFragment() {
        return mRemoteFragment;
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same order as getItem, and any other position gets no title.
        switch (position){
            case 2:
                return "Car Status";
            case 1:
                return"Remote";
            case 0:
                return"Maps";
        }
        return null;
    }
}
