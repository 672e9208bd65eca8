/*
 * Shows the result screen after phone cooling. When the launching intent's type extra is 0 or
 * absent it shows a fixed message; otherwise it shows a cooling amount picked at random from the
 * stored temperature. Battery data from HKBatteryViewModel is observed for the activity's lifetime
 * and drives the percent label, circle progress, wave progress and battery icon. The optimization
 * entry depends on the start_detection_time stored in HKMmkvUtil: within 15 minutes it shows a
 * finished state, otherwise it opens HKPowerOptimizationActivity.
 */
package com.kc.battery.housekeeper.ui.phonecool

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.bean.HKBatteryChangeEvent
import com.kc.battery.housekeeper.config.HKConfig
import com.kc.battery.housekeeper.ui.base.HKBaseActivity
import com.kc.battery.housekeeper.ui.home.HKPowerOptimizationActivity
import com.kc.battery.housekeeper.util.HKMmkvUtil
import com.kc.battery.housekeeper.util.HKRxUtils
import com.kc.battery.housekeeper.util.HKStatusBarUtil
import com.kc.battery.housekeeper.view.CircleProgressView
import com.kc.battery.housekeeper.view.WaveProgress
import com.kc.battery.housekeeper.vm.HKBatteryViewModel
import java.util.Date
import java.util.Random

/**
 * 手机降温完成
 */
class HKPhoneColingFinshActivity : HKBaseActivity() {

    override fun setLayoutId(): Int {

        return R.layout.activity_phone_coling_finish
    }

    override fun initData() {


    }

    override fun initView(savedInstanceState: Bundle?) {

        HKStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }


        // A missing type extra defaults to 0, so launches without it also take this branch; the
        // tv_tem text set here stays because the observer only overwrites it when type is nonzero.
        if (intent.getIntExtra("type", 0) == 0)
        {
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tem).text = "无可优化项目，稍后再来吧～"
            findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.iv_coling_finish_one)


        }

        val model = ViewModelProviders.of(this).get(HKBatteryViewModel::class.java)


        // Runs on every battery update while the activity is at least started, refreshing each
        // battery view from the event's percent.
        model.batteryData().observe(this, Observer<HKBatteryChangeEvent> {


            val batteryVal = it.percent                // 当前电池电量百分比

            findViewById<TextView>(R.id.tv_electricity).text = "${it.percent}%"

            findViewById<CircleProgressView>(R.id.circle_progress).setProgress(it.percent, true)


            findViewById<WaveProgress>(R.id.main_wp).setValue(it.percent.toFloat())

            findViewById<WaveProgress>(R.id.main_wp).maxValue = 100f

            // Maps the percent to one of five icons, e.g. 20 gives ic_battery_one and 21 gives
            // ic_battery_two; a negative value matches no branch and leaves the icon unchanged.
            if (batteryVal in 0..4) findViewById<ImageView>(R.id.iv_electricity).setImageResource(
                R.mipmap.ic_battery
            )
            else if (batteryVal in 5..20) findViewById<ImageView>(R.id.iv_electricity).setImageResource(
                R.mipmap.ic_battery_one
            )
            else if (batteryVal in 21..50) findViewById<ImageView>(R.id.iv_electricity).setImageResource(
                R.mipmap.ic_battery_two
            )
            else if (batteryVal in 51..95) findViewById<ImageView>(R.id.iv_electricity).setImageResource(
                R.mipmap.ic_battery_three
            )
            else if (batteryVal > 95) findViewById<ImageView>(R.id.iv_electricity).setImageResource(
                R.mipmap.ic_battery_four
            )

            if (intent.getIntExtra("type", 0) != 0)
            {

            var tem = 0

            // Picks the shown drop: 30 to 40 inclusive gives 1 or 2, above 40 gives 4 or 5, and
            // below 30 leaves 0; a new random value is drawn on every battery update.
            if (HKConfig.getInstance().getTemperature()
                    .toInt() >= 30 && HKConfig.getInstance().getTemperature()
                    .toInt() <= 40
            )
                tem = Random().nextInt(2) + 1
            else if (HKConfig.getInstance().getTemperature()
                    .toInt() > 40
            )
                tem = Random().nextInt(2) + 4

            findViewById<TextView>(R.id.tv_tem).text = "成功降温" + tem + "°C"}

        })




        // 900000 ms is 15 minutes; within that time since the stored detection start, the entry is
        // styled as already optimal and gets no click handler here.
        if (Date().time - HKMmkvUtil.getLong("start_detection_time") < 900000) {
            findViewById<LinearLayout>(R.id.ly_optimization_bg)
                .setBackgroundResource(R.drawable.shape_58eda4_8)
            findViewById<TextView>(R.id.tv_optimization).text = "已是最优状态"
            findViewById<TextView>(R.id.tv_optimization).setTextColor(resources.getColor(R.color.colorAccent))

        } else HKRxUtils.doubleClick2(
            findViewById<TextView>(R.id.tv_optimization),
            object : HKRxUtils.OnEvent {
                override fun onEventClick() {

                    startActivity(Intent(this@HKPhoneColingFinshActivity, HKPowerOptimizationActivity::class.java))
                }

            })


    }

}
