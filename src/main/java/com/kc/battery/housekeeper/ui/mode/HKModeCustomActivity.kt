/*
 * Loads five stored settings into a spinner and four checkboxes, and on save writes them back
 * under the same keys, sets RESULT_OK and closes. Leaving any other way keeps the stored values
 * and returns the default cancelled result.
 */
package com.kc.battery.housekeeper.ui.mode

import android.os.Bundle
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseActivity
import com.kc.battery.housekeeper.util.HKMmkvUtil
import kotlinx.android.synthetic.main.activity_mode_custom.*

/**
 * Mode 1 (自定义模式): edits the values the other modes set; light_level is the
 * light_levels position (4 = automatic).
 */
class HKModeCustomActivity : HKBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_mode_custom
    }

    override fun initView(bundle: Bundle?) {
        tv_save.setOnClickListener {
            // The spinner position is stored as is, with no offset, unlike the 1-4 mode numbers.
            HKMmkvUtil.set("light_level", sp_light.selectedItemPosition)
            HKMmkvUtil.set("shock", cb_shock.isChecked)
            HKMmkvUtil.set("synchro", cb_synchro.isChecked)
            HKMmkvUtil.set("bluetooth", cb_bluetooth.isChecked)
            HKMmkvUtil.set("screen_rotation", cb_rotation.isChecked)
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun initData() {
        // Keys never written read as 0 and false, so a first visit selects the first light level
        // and leaves every box unchecked.
        sp_light.setSelection(HKMmkvUtil.getInt("light_level"))
        cb_shock.isChecked = HKMmkvUtil.getBoolean("shock")
        cb_synchro.isChecked = HKMmkvUtil.getBoolean("synchro")
        cb_bluetooth.isChecked = HKMmkvUtil.getBoolean("bluetooth")
        cb_rotation.isChecked = HKMmkvUtil.getBoolean("screen_rotation")
    }
}
