/*
 * Feeds a caller-built list of fragments and their titles to a ViewPager2, taking each page's
 * fragment instance from the list instead of creating a new one. Fragments and titles sit in two
 * parallel lists that addFragment, remove and clear change together, so index i of one matches
 * index i of the other. createFragment writes the page's position and title into the fragment's
 * arguments. attachAdapter links a TabLayout so that each tab shows its page's title. Lookups by
 * position, by instance or by class all read these same lists.
 */
package it.brasabex.mobipos.adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2Adapter extends FragmentStateAdapter {
    /**
     * Argument keys written by createFragment, so a page can read its own position and title from
     * its arguments.
     */
    public static String FRAGMENT_NAME = "FRAGMENT_NAME";
    public static String FRAGMENT_POSITION = "FRAGMENT_POSITION";
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public ViewPager2Adapter( FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public ViewPager2Adapter( Fragment fragment) {
        super(fragment);
    }

    public ViewPager2Adapter( FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        Bundle bundle;
        // Existing arguments are kept and extended, so data put into the fragment before it was
        // added survives.
        if(mFragmentList.get(position).getArguments() == null)
            bundle = new Bundle();
        else
            bundle = mFragmentList.get(position).getArguments();

        bundle.putInt(FRAGMENT_POSITION, position);
        bundle.putString(FRAGMENT_NAME, mFragmentTitleList.get(position));


        mFragmentList.get(position).setArguments(bundle);
        return mFragmentList.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // After the base class binds the page, the list's fragment at that position has onStart
        // called on it on every bind.
        getItem(position).onStart();
    }

    @Override
    public int getItemCount() {
        return mFragmentList.size();
    }

    /**
     * A page is known by its fragment instance, not by its position, so a page keeps its id when
     * an earlier one is removed. After a recreation the copies the fragment manager restores are
     * not the instances of this list: they are dropped, and the pages show the list's instances,
     * which getItem hands to the caller and onBindViewHolder starts.
     */
    @Override
    public long getItemId(int position) {
        return mFragmentList.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // Uses the same hashCode-based ids as getItemId, so a fragment no longer in the list is
        // reported as gone.
        for (Fragment f : mFragmentList)
            if (f.hashCode() == itemId)
                return true;
        return false;
    }

    /**
     * No change notification is sent here, so a pager already using this adapter sees the new page
     * only after a notify call.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    public void remove(int pos) {
        mFragmentList.remove(pos);
        mFragmentTitleList.remove(pos);
    }

    public void clear() {
        mFragmentTitleList.clear();
        mFragmentList.clear();
    }

    public int getPosItem(Fragment f) {

        // The position stored by createFragment takes precedence over the list index; it is the
        // position the page had when it was created.
        if(f.getArguments() != null && f.getArguments().containsKey(FRAGMENT_POSITION))
            return f.getArguments().getInt(FRAGMENT_POSITION);

        if(mFragmentList.contains(f))
            return mFragmentList.indexOf(f);

        // -1 means the fragment has no stored position and is not in the list.
        return -1;
    }

    public ArrayList<Integer> getPosItem(Class<? extends Fragment> classes) {
        ArrayList<Integer> pos = new ArrayList<>();
        for(int i = 0; i<mFragmentList.size(); i++) {
            // Only an exact class match counts; a subclass of the given class does not.
            if(mFragmentList.get(i).getClass().equals(classes))
                pos.add(i);
        }

        return pos;
    }

    public Fragment getFragmentBy(Class<? extends Fragment> classes) {
        for(int i = 0; i<mFragmentList.size(); i++) {
            if(mFragmentList.get(i).getClass().equals(classes))
                return mFragmentList.get(i);
        }

        return null;
    }

    public String getDescByPos(int p) {
        if(p >= 0 && p < mFragmentTitleList.size())
            return mFragmentTitleList.get(p);

        // Positions outside the list get an empty title, which the tab mediator then uses as the
        // tab text.
        return "";
    }

    public Fragment getItem(int p) {
        if(p >= 0 && p < mFragmentList.size())
            return mFragmentList.get(p);

        return null;
    }

    public void attachAdapter(TabLayout tabLayout, ViewPager2 container) {
        // The two true flags make the tabs rebuild when the adapter's data changes and make tab
        // taps scroll the pager smoothly.
        new TabLayoutMediator(tabLayout, container, true, true, (tab, position) -> tab.setText(getDescByPos(position))).attach();
    }

}
