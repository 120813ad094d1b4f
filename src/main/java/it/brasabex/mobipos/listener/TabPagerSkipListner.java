package it.brasabex.mobipos.listener;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.mobipos.adapters.ViewPager2Adapter;

/**
 * Skips the pages whose fragment has the argument ACTIVE set to false: a swipe onto such a page
 * moves on, in the same direction, to the next active one (or back to the last active page when
 * there is none).
 */
public class TabPagerSkipListner extends ViewPager2.OnPageChangeCallback {
    private final ViewPager2Adapter adapter;
    private final TabLayout tabLayout;
    private final ViewPager2 viewPager;
    private int lastPosition;

    public TabPagerSkipListner(ViewPager2Adapter adapter, TabLayout tabLayout, ViewPager2 viewPager) {
        this.adapter = adapter;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.lastPosition = viewPager.getCurrentItem();
    }

    @Override
    public void onPageSelected(int position) {
        if (isActive(position)) {
            lastPosition = position;
            return;
        }
        int step = position >= lastPosition ? 1 : -1;
        int next = position;
        while (next >= 0 && next < adapter.getItemCount() && !isActive(next))
            next += step;
        if (next < 0 || next >= adapter.getItemCount())
            next = lastPosition;
        final int target = next;
        viewPager.post(() -> {
            viewPager.setCurrentItem(target, true);
            TabLayout.Tab tab = tabLayout.getTabAt(target);
            if (tab != null) tab.select();
        });
    }

    private boolean isActive(int position) {
        if (position < 0 || position >= adapter.getItemCount()) return false;
        Bundle args = adapter.getItem(position).getArguments();
        return args == null || args.getBoolean("ACTIVE", true);
    }
}
