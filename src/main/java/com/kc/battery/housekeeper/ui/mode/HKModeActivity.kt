/*
 * Builds a two-tab screen: the activity sets up its top bar, gives the pager an adapter backed by
 * a list of two titles, and links a fixed tab strip to that pager. The adapter's page count and
 * tab labels come from the title list, while fragments are chosen only by position. Tabs and pages
 * stay in step through the pager.
 */
package com.kc.battery.housekeeper.ui.mode

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseActivity
import com.kc.battery.housekeeper.util.HKStatusBarUtil
import kotlinx.android.synthetic.main.activity_mode.*

class HKModeActivity : HKBaseActivity() {


    override fun setLayoutId(): Int {
        return R.layout.activity_mode
    }

    override fun initView(bundle: Bundle?) {
        iv_back.setOnClickListener {
            finish()
        }
        HKStatusBarUtil.setPaddingSmart(this, rl_top)
        HKStatusBarUtil.darkMode(this, true)
        tv_title.text = "省电模式"
        val dataList = ArrayList<String>()
        dataList.add("省电模式")
        dataList.add("模式切换")
        vp_content.adapter = ModeAdapter(supportFragmentManager, dataList)
        // A limit of 2 is at least the number of pages, so both fragments stay alive while the
        // user switches tabs.
        vp_content.offscreenPageLimit = 2
        tab_mode.tabMode = TabLayout.MODE_FIXED
        // The tab strip labels each tab with getPageTitle, so the tabs show the entries of
        // dataList in order.
        tab_mode.setupWithViewPager(vp_content)
    }

    override fun initData() {
    }

    class ModeAdapter(fm: FragmentManager, titles: ArrayList<String>) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        var data: ArrayList<String>
        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Fragment {
            // Position 0 gets a HKSaveModeFragment and every other position gets a
            // HKModeSwitchFragment, so a third title would add a second switch page.
            return if (position == 0) HKSaveModeFragment() else HKModeSwitchFragment()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return data[position]
        }

        init {
            data = titles
        }
    }
}
