/*
 * Each tab click builds one transaction that shows or adds the chosen page and hides the other
 * added pages, commits it at once, and then marks only that tab selected. The three fragment
 * instances are created with the activity and reused for every switch.
 */
package com.kc.battery.housekeeper.ui.home

import android.os.Bundle
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.tax.SalaryTaxFragment
import com.kc.battery.housekeeper.ui.base.HKBaseActivity
import com.kc.battery.housekeeper.ui.phonecool.HKPhoneCoolingFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The main screen: the home, cooling and tax pages, switched by show/hide. A page is added the
 * first time its tab is chosen.
 */
class HKMainActivity : HKBaseActivity() {

    private val fragments = listOf(HKNewHomeFragment(), HKPhoneCoolingFragment(), SalaryTaxFragment())

    override fun setLayoutId() = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        val tabs = listOf(tv_tab_home, tv_tab_cooling, tv_tab_tax)
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                val transaction = supportFragmentManager.beginTransaction()
                fragments.forEachIndexed { i, fragment ->
                    if (i == index) {
                        // A page is added only on its first visit; afterwards it is only shown or
                        // hidden, so it keeps its state.
                        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.fl_content, fragment)
                    } else if (fragment.isAdded) {
                        transaction.hide(fragment)
                    }
                }
                // commitNow applies the change immediately, so isAdded is already current on the
                // next click.
                transaction.commitNow()
                tabs.forEachIndexed { i, t -> t.isSelected = i == index }
            }
        }
        // A simulated home-tab click adds and selects the home page at start.
        tv_tab_home.performClick()
    }

    override fun initData() {
    }
}
