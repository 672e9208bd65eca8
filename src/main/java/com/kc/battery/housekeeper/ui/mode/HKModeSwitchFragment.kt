/*
 * Loads ten stored values from HKMmkvUtil: the schedule switch, its start and end times and in and
 * out modes, and the low-battery switch, threshold, replace and restore modes and quit flag. save
 * writes all ten back under the same keys, posts an update_mode_start message on EventBus and
 * shows a toast. The time fields open a 24-hour picker that rewrites their text.
 */
package com.kc.battery.housekeeper.ui.mode

import android.app.TimePickerDialog
import android.widget.Spinner
import android.widget.TextView
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.bean.HKMessageWrap
import com.kc.battery.housekeeper.ui.base.HKBaseFragment
import com.kc.battery.housekeeper.util.HKMmkvUtil
import com.kc.battery.housekeeper.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_mode_switch.*
import org.greenrobot.eventbus.EventBus

/**
 * 模式切换: the schedule and the low-battery rule that the home screen's setMode applies.
 * Modes are stored as 1-4, the spinner position + 1.
 */
class HKModeSwitchFragment : HKBaseFragment() {

    override fun setLayoutResId() = R.layout.fragment_mode_switch

    override fun initView() {
        tv_start_time.setOnClickListener { pickTime(tv_start_time) }
        tv_end_time.setOnClickListener { pickTime(tv_end_time) }
        tv_save.setOnClickListener { save() }
    }

    override fun initData() {
        cb_timing.isChecked = HKMmkvUtil.getBoolean("timimg_switch")
        // An empty string means never saved, so the times default to 22:00 and 07:00.
        tv_start_time.text = HKMmkvUtil.getString("timing_start_time").ifEmpty { "22:00" }
        tv_end_time.text = HKMmkvUtil.getString("timing_end_time").ifEmpty { "07:00" }
        showMode(sp_in_mode, "timing_in_mode")
        showMode(sp_out_mode, "timing_out_mode")
        cb_low_power.isChecked = HKMmkvUtil.getBoolean("low_power_saving")
        val value = HKMmkvUtil.getInt("low_power_saving_value")
        // A stored 0 or less, which covers never saved and blank input saved as 0, shows the
        // default 20.
        et_low_value.setText((if (value > 0) value else 20).toString())
        showMode(sp_replac_mode, "low_power_saving_replac_mode")
        showMode(sp_restore_mode, "low_power_saving_restore_mode")
        cb_quit_low.isChecked = HKMmkvUtil.getBoolean("low_power_saving_quit_low")
    }

    private fun showMode(spinner: Spinner, key: String) {
        // Stored modes are 1-4 and spinner positions 0-3: stored 3 selects position 2, and an
        // unset 0 is clamped to position 0 instead of -1.
        spinner.setSelection(maxOf(HKMmkvUtil.getInt(key) - 1, 0))
    }

    private fun pickTime(tv: TextView) {
        // The text is expected as HH:MM, as written by the picker or the defaults; e.g. "22:00"
        // opens the picker at 22 h 0 min.
        val time = tv.text.split(":")
        // The picker writes back zero-padded, so 7 h 5 min becomes "07:05" and splits cleanly next
        // time.
        TimePickerDialog(requireContext(), { _, h, m ->
            tv.text = String.format("%02d:%02d", h, m)
        }, time[0].toInt(), time[1].toInt(), true).show()
    }

    private fun save() {
        HKMmkvUtil.set("timimg_switch", cb_timing.isChecked)
        HKMmkvUtil.set("timing_start_time", tv_start_time.text.toString())
        HKMmkvUtil.set("timing_end_time", tv_end_time.text.toString())
        // A spinner position plus one gives the stored mode, e.g. position 0 is saved as 1.
        HKMmkvUtil.set("timing_in_mode", sp_in_mode.selectedItemPosition + 1)
        HKMmkvUtil.set("timing_out_mode", sp_out_mode.selectedItemPosition + 1)
        HKMmkvUtil.set("low_power_saving", cb_low_power.isChecked)
        // A blank or non-numeric threshold is saved as 0, which initData then shows as 20.
        HKMmkvUtil.set("low_power_saving_value", et_low_value.text.toString().toIntOrNull() ?: 0)
        HKMmkvUtil.set("low_power_saving_replac_mode", sp_replac_mode.selectedItemPosition + 1)
        HKMmkvUtil.set("low_power_saving_restore_mode", sp_restore_mode.selectedItemPosition + 1)
        HKMmkvUtil.set("low_power_saving_quit_low", cb_quit_low.isChecked)
        // Posted after every write; apply updates the in-memory values at once, so a receiver
        // reading the store sees the new settings.
        EventBus.getDefault().post(HKMessageWrap.getInstance("update_mode_start"))
        ToastUtils.showLong("已保存")
    }
}
