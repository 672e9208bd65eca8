/*
 * Shows the current temperature from HKConfig and launches HKPhoneCoolingActivity with request
 * code 300. showData redraws the temperature on initView and whenever the fragment becomes visible
 * again. refreshUi picks the button colour and background from whether start_cooling_time is
 * within the last 30 minutes, and it reruns when the activity returns result 301.
 */
package com.kc.battery.housekeeper.ui.phonecool

import android.content.Intent
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseFragment
import com.kc.battery.housekeeper.util.HKMmkvUtil
import com.kc.battery.housekeeper.util.HKRxUtils
import com.kc.battery.housekeeper.view.CircleProgressView
import com.kc.battery.housekeeper.config.HKConfig

import java.util.Date

/**
 * phone cooling
 * */
class HKPhoneCoolingFragment : HKBaseFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.fragment_phone_cooling
    }

    override fun initView() {
        showData()
        // The listener registered through HKRxUtils.doubleClick2 starts the cooling screen for a
        // result, so onActivityResult can restyle the fragment.
        HKRxUtils.doubleClick2(requireView().findViewById(R.id.tv_to_cooling),object  : HKRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(
                    Intent(
                        requireActivity(),
                        HKPhoneCoolingActivity::class.java
                    ), 300
                )
            }
        })
        refreshUi()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the temperature is refreshed on becoming visible; the cooling styling changes only
        // through initView or onActivityResult.
        if(!hidden){
            showData()
        }
    }

    private fun showData(){
        requireView().findViewById<TextView>(R.id.tv_temp_one).text =
            HKConfig.getInstance().temperature.toInt().toString()

        // The ring value is the temperature doubled, e.g. 40° draws as 80.
        requireView().findViewById<CircleProgressView>(R.id.circle_progress).setProgress(
            HKConfig.getInstance().temperature.toFloat()*2,
            true
        )
        requireView().findViewById<TextView>(R.id.tv_tem_tip).text =
            "当前手机温度${HKConfig.getInstance().temperature.toInt()}°，降温可缓解手机发热"
    }
    override fun initData() {

    }

    private  fun refreshUi(){
        // Within the 30-minute window the accent colour and shape_main_bg are used, otherwise the
        // red colour and shape_main_no_bg.
        if (Date().time - HKMmkvUtil.getLong("start_cooling_time") < 30 * 60 * 1000) {
            requireView().findViewById<ConstraintLayout>(R.id.ctl_content).setBackgroundResource(R.drawable.shape_main_bg)
            requireView().findViewById<TextView>(R.id.tv_to_cooling).setTextColor(resources.getColor(R.color.colorAccent))
        }else{
            requireView().findViewById<TextView>(R.id.tv_to_cooling).setTextColor(resources.getColor(R.color.color_EE3024))
            requireView().findViewById<ConstraintLayout>(R.id.ctl_content).setBackgroundResource(R.drawable.shape_main_no_bg)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and HKPhoneCoolingActivity's result code 301 must match, so a
        // cancelled or different result leaves the styling unchanged.
        if (requestCode == 300 && resultCode == 301) {
            refreshUi()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
