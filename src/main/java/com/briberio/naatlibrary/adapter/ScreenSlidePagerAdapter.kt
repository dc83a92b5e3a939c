/*
 * Feeds a ViewPager2 from a list of FragmentModel, with one page per entry, and hands back the
 * fragment instance stored at each position rather than building a new one.
 */
package com.briberio.naatlibrary.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.briberio.naatlibrary.entities.FragmentModel

import java.util.ArrayList

class ScreenSlidePagerAdapter(var mActivity: FragmentActivity, var fragments: ArrayList<FragmentModel>) :
    FragmentStateAdapter(mActivity) {
    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        return fragments[position].fragment
    }

}
