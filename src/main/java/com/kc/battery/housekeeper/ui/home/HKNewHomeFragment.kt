/*
 * Shows the home battery screen: the charge percent, a ring progress bar, and an estimated time
 * either to full or until empty, estimated at ten minutes per percent. Two LiveData streams from
 * HKBatteryViewModel drive it: connection events set isConnected and may open the charging screen,
 * and level changes update percent and then call refreshTime and setMode. setMode works out a
 * mode_type from settings stored through HKMmkvUtil and posts an EventBus message when that value
 * changes. The fragment also asks HKMainViewModel for remote version settings and shows an update
 * dialog when a newer version is reported. EventBus registration lasts from initView to
 * onDestroyView.
 */
package com.kc.battery.housekeeper.ui.home

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.bean.HKMessageWrap
import com.kc.battery.housekeeper.bean.HKUpdateInfoBean
import com.kc.battery.housekeeper.bean.HKUpdateRequest
import com.kc.battery.housekeeper.config.HKConfig
import com.kc.battery.housekeeper.dlog.HKNewVersionDialog
import com.kc.battery.housekeeper.ui.base.HKBaseVMFragment
import com.kc.battery.housekeeper.ui.mine.HKProtectActivity
import com.kc.battery.housekeeper.util.AppUtils
import com.kc.battery.housekeeper.util.HKAppSizeUtils
import com.kc.battery.housekeeper.util.HKChannelUtil
import com.kc.battery.housekeeper.util.HKMmkvUtil
import com.kc.battery.housekeeper.util.HKRxUtils
import com.kc.battery.housekeeper.util.HKStatusBarUtil
import com.kc.battery.housekeeper.util.HKTimeUtils
import com.kc.battery.housekeeper.vm.HKBatteryViewModel
import com.kc.battery.housekeeper.vm.HKMainViewModel
import java.util.Date
import kotlinx.android.synthetic.main.fragment_new_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class HKNewHomeFragment : HKBaseVMFragment<HKMainViewModel>() {
    /**
     * Mirrors the latest connection event; it decides whether refreshTime and onResume show the
     * charging or the discharging estimate, and whether setMode takes the restore branch.
     */
    private var isConnected: Boolean = false
    /**
     * Set in onActivityResult after the charging screen started with request code 400 returns, so
     * the next connected event does not open that screen again; every connection event clears it.
     */
    private var isBackCharging: Boolean = false
    private var versionDialog: HKNewVersionDialog? = null
    /**
     * -1 means no battery level has arrived yet; refreshTime draws nothing until the first change
     * event sets a real percent.
     */
    private var percent = -1

    override fun setLayoutResId(): Int = R.layout.fragment_new_home

    override fun initView() {
        // Paired with the unregister in onDestroyView, so events are only received while this view
        // exists.
        EventBus.getDefault().register(this)
        ly_title.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            // Pushes the title bar below the status bar, using the measured status bar height as
            // its top margin.
            topMargin = HKStatusBarUtil.getStatusBarHeight(requireContext())
        }
        val model =
            ViewModelProviders.of(this).get(HKBatteryViewModel::class.java)
        model.connectLiveData().observe(viewLifecycleOwner, Observer {
            if (it.isConnected) {
                isConnected = true
                if (!isBackCharging)
                    // Request code 400 is the value onActivityResult checks to set isBackCharging.
                    startActivityForResult(
                        Intent(requireActivity(), HKChargingPowerActivity::class.java),
                        400
                    )
                isBackCharging = false
            } else {
                isBackCharging = false
                isConnected = false
            }
            refreshTime()
        })
        model.changeLiveData().observe(viewLifecycleOwner, Observer {
            // Repeated events with the same percent are ignored, so the text, ring, estimate and
            // mode are only recomputed when the level actually changes.
            if (percent != it.percent) {
                if (!it.batteryTem.isNullOrEmpty()) {
                    // A null or empty temperature leaves the stored value in HKConfig unchanged.
                    HKConfig.getInstance().batteryTem = it.batteryTem!!.toDouble()
                }
                percent = it.percent
                tv_electricity.text = "${it.percent}%"
                circular_progress.setProgress(it.percent)
                refreshTime()
                setMode()
            }
        })
        HKRxUtils.doubleClick2(tv_detection, object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireActivity(), HKPowerOptimizationActivity::class.java))
            }
        })
        HKRxUtils.doubleClick2(tv_mine, object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireActivity(), HKProtectActivity::class.java))
            }
        })
    }

    private fun refreshTime() {
        if (percent == -1) return
        // The discharge estimate is built first, so HKConfig.batteryTime is updated on every call,
        // even while charging. Example: percent 45 gives 450 / 60 = 7.5 hours, shown as 7 hours 30
        // minutes.
        var string = SpannableString(getTime(percent * 10f / 60, 1))
        if (isConnected) {
            tv_tip.text = "正在充电,预计充满剩余"
            // While charging, the remaining percent is used instead. Example: percent 85 gives 15
            // * 10 / 60 = 2.5, shown as 2 hours 30 minutes. A passed flag of 0 keeps batteryTime
            // unchanged.
            string = SpannableString(getTime((100 - percent) * 10f / 60, 0))
        } else {
            tv_tip.text = "正在耗电,预计可用"
        }
        // Each span covers a unit word, from its first character up to and including its last, so
        // only the unit words get the 14dp size.
        string.setSpan(
            AbsoluteSizeSpan(14, true),
            string.indexOf("小", 0),
            string.indexOf("时", 0) + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        string.setSpan(
            AbsoluteSizeSpan(14, true),
            string.indexOf("分", 0),
            string.indexOf("钟", 0) + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_available_time.text = string
    }

    /**
     * Splits fractional hours into whole hours and minutes by truncating. Example: 7.75 gives 7
     * hours and 0.75 * 60 = 45 minutes. Only when i is 1 is the raw hour value saved as
     * HKConfig.batteryTime.
     */
    private fun getTime(f: Float, i: Int): String {
        var hours = f.toInt()
        var minute = ((f - hours) * 60).toInt()
        if (i == 1) {
            HKConfig.getInstance().batteryTime = f.toDouble()
        }
        return Math.abs(hours).toString() + "小时" + Math.abs(minute) + "分钟"
    }

    override fun onResume() {
        super.onResume()
        // For 15 minutes (900000 ms) after the stored start_detection_time, the blue theme is
        // shown, the time estimate is hidden and a fixed status text appears; after that, the
        // yellow theme and the estimate return.
        if (Date().time - HKMmkvUtil.getLong("start_detection_time") < 15 * 60 * 1000) {

            tv_electricity.setTextColor(resources.getColor(R.color.colorAccent))
            iv_bg.setImageResource(R.mipmap.icon_home_bat_bg_blue)
            iv_center.setImageResource(R.mipmap.icon_home_bat_center_blue)
            circular_progress.setProgColor(R.color.colorAccent)
            tv_available_time.visibility = View.GONE
            tv_tip.text = "最佳省电状态"
            tv_detection.setBackgroundResource(R.drawable.shape_blue_22)
        } else {
            tv_electricity.setTextColor(resources.getColor(R.color.color_FFBD49))
            iv_bg.setImageResource(R.mipmap.icon_home_bat_bg)
            iv_center.setImageResource(R.mipmap.icon_home_bat_center)
            circular_progress.setProgColor(R.color.color_FFBD49)
            tv_available_time.visibility = View.VISIBLE
            if (isConnected) {
                tv_tip.text = "正在充电,预计充满剩余"
            } else {
                tv_tip.text = "正在耗电,预计可用"
            }
            tv_detection.setBackgroundResource(R.drawable.shape_yellow_22)
        }
    }

    override fun initData() {
        var requestBean = HKUpdateRequest()
        // The app source and config key are fixed strings and the channel comes from
        // HKChannelUtil; the response arrives through updateLiveData, which startObserve handles.
        requestBean.appSource = "wnyhgj"
        requestBean.channelName = HKChannelUtil.getChannel(requireActivity())
        requestBean.configKey = "version_message_info"
        mViewModel.requestUpdate(requestBean)
    }


    override fun startObserve() {
        mViewModel.updateLiveData().observe(viewLifecycleOwner, Observer {
            // configValue holds a JSON string that Gson maps into HKUpdateInfoBean.
            val updateInfo =
                Gson().fromJson(
                    it.configValue,
                    HKUpdateInfoBean::class.java
                )
            // The dialog is shown only when status is 1, the parsed bean exists and it carries a
            // version id. HKAppSizeUtils.hasUpdate then compares that id with the installed
            // version name.
            if (it.status == 1 && updateInfo != null && updateInfo.getVersionId() != null) {
                val localAppVer = AppUtils.getAppVersionName()
                val netVer = updateInfo.getVersionId()
                if (HKAppSizeUtils.hasUpdate(localAppVer, netVer!!)) {
                    versionDialog = HKNewVersionDialog(
                        requireActivity(),
                        updateInfo.getVersionId(),
                        updateInfo.getVersionBody(),
                        updateInfo.getDownloadUrl(),
                        updateInfo.getMustUpdate()
                    )
                    versionDialog!!.show()
                }
            }
        })


    }

    /**
     * Chooses the power mode in priority order. When the timing switch is on, the time window
     * alone decides. Otherwise, when low-power saving is on, the charger state and the battery
     * threshold decide. With both switches off, nothing changes.
     */
    private fun setMode() {
        var isCanChange = false
        if (HKMmkvUtil.getBoolean("timimg_switch")) {
            // The stored times are expected as "HH:mm". Removing the colon must leave at least
            // four digits: for example "22:30" becomes "2230", read as hour 22 and minute 30.
            val starttime = HKMmkvUtil.getString("timing_start_time").replace(":", "")
            val starth = Integer.parseInt(starttime.substring(0, 2))
            val startm = Integer.parseInt(starttime.substring(2, 4))
            val endtime = HKMmkvUtil.getString("timing_end_time").replace(":", "")
            val endh = Integer.parseInt(endtime.substring(0, 2))
            val endm = Integer.parseInt(endtime.substring(2, 4))
            if (HKTimeUtils.isInTime(starth, startm, endh, endm)) {
                // isCanChange records whether the mode actually differs, so the update_mode event
                // is only posted on a real change, even though mode_type is written every time.
                if (HKMmkvUtil.getInt("mode_type") != HKMmkvUtil.getInt("timing_in_mode"))
                    isCanChange = true
                HKMmkvUtil.set("mode_type", HKMmkvUtil.getInt("timing_in_mode"))
            } else {
                if (HKMmkvUtil.getInt("mode_type") != HKMmkvUtil.getInt("timing_out_mode"))
                    isCanChange = true
                HKMmkvUtil.set("mode_type", HKMmkvUtil.getInt("timing_out_mode"))
            }

        } else {
            if (HKMmkvUtil.getBoolean("low_power_saving")) {
                // While charging with the quit-on-charge option set, the restore mode is used
                // whatever the battery level.
                if (isConnected && HKMmkvUtil.getBoolean("low_power_saving_quit_low")) {
                    if (HKMmkvUtil.getInt("mode_type") != HKMmkvUtil.getInt("low_power_saving_restore_mode"))
                        isCanChange = true
                    HKMmkvUtil.set("mode_type", HKMmkvUtil.getInt("low_power_saving_restore_mode"))
                } else {
                    // The replacement mode applies only when percent is strictly below the
                    // threshold. Example: a threshold of 20 switches at 19% and restores at 20%.
                    if (percent < HKMmkvUtil.getInt("low_power_saving_value")) {
                        if (HKMmkvUtil.getInt("mode_type") != HKMmkvUtil.getInt("low_power_saving_replac_mode"))
                            isCanChange = true
                        HKMmkvUtil.set("mode_type", HKMmkvUtil.getInt("low_power_saving_replac_mode"))
                    } else {
                        if (HKMmkvUtil.getInt("mode_type") != HKMmkvUtil.getInt("low_power_saving_restore_mode"))
                            isCanChange = true
                        HKMmkvUtil.set("mode_type", HKMmkvUtil.getInt("low_power_saving_restore_mode"))
                    }

                }
            }
        }
        if (isCanChange)
            EventBus.getDefault().post(HKMessageWrap.getInstance("update_mode"))

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HKMessageWrap) {
        // Another component can ask for the mode to be re-evaluated by posting update_mode_start;
        // the result uses the last known percent and isConnected.
        if (event.message.equals("update_mode_start")) {
            setMode()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored: any return from request 400 sets isBackCharging.
        if (requestCode == 400) isBackCharging = true
    }

    override fun initVM(): HKMainViewModel = getViewModel()

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
