/*
 * Observes the battery data of an activity-scoped view model and shows each update's percent as
 * text and on the circular progress; back finishes the screen.
 */
package com.kc.battery.housekeeper.ui.home

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseActivity
import com.kc.battery.housekeeper.vm.HKBatteryViewModel
import kotlinx.android.synthetic.main.activity_charging_power.*

/**
 * 充电中: the charge level while the power is connected.
 */
class HKChargingPowerActivity : HKBaseActivity() {

    override fun setLayoutId() = R.layout.activity_charging_power

    override fun initView(savedInstanceState: Bundle?) {
        iv_back.setOnClickListener { finish() }
    }

    override fun initData() {
        // observe(this) stops delivery once the activity is destroyed, and the model, scoped to
        // this activity, survives rotation.
        ViewModelProviders.of(this).get(HKBatteryViewModel::class.java).batteryData().observe(this, Observer {
            tv_electricity.text = "${it.percent}%"
            circle_progress.setProgress(it.percent)
        })
    }
}
