package com.kc.battery.housekeeper.ui.home

import android.os.Bundle
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseActivity
import com.kc.battery.housekeeper.util.HKMmkvUtil

/**
 * 省电优化: the phone is shown as optimised; home and the cooling finish screen read the time.
 */
class HKPowerOptimizationActivity : HKBaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_power_optimization

    override fun initView(savedInstanceState: Bundle?) {
        HKMmkvUtil.set("start_detection_time", System.currentTimeMillis())
    }

    override fun initData() {
    }
}
