/*
 * Supplies the main ViewPager with three fixed pages and keeps a lookup of the fragments the pager
 * currently holds. The page count comes from TITLES, while getItem maps positions 0 and 1 to their
 * fragments and sends every other position to FragmentRegion, so the two must change together.
 * theme reaches only the favourites page. getRegisteredFragment returns null for a page the pager
 * has not instantiated or has destroyed.
 */
package com.renlavia.mrp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * The main screen's tabs: 0 favourites, 1 network stations, 2 regions.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Избранное", "Сети", "Регионы"};
    private final int theme;
    /**
     * Maps a position to its live fragment; instantiateItem fills it and destroyItem empties it.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public ViewPagerAdapter(FragmentManager fm, int theme) {
        super(fm);
        this.theme = theme;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FragmentFav.newInstance(theme);
            case 1:
                return new FragmentNetStat();
            default:
                return new FragmentRegion();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position of 3 or more throws ArrayIndexOutOfBoundsException, since TITLES has three
        // entries.
        return TITLES[position];
    }

    /**
     * The pager hands back restored fragments here too, so the live fragment of a page is kept.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
