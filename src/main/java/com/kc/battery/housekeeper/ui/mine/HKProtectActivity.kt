/*
 * The mode entry opens HKModeActivity, submit sends the two text fields to the feedback view
 * model, and account cancelling runs a two-dialog confirmation. All three buttons are wired
 * through HKRxUtils.doubleClick, and initData observes the feedback result so that each reply
 * replaces the result text.
 */
package com.kc.battery.housekeeper.ui.mine

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.bean.HKFeedbackBean
import com.kc.battery.housekeeper.dlog.HKUnRegistAccountDialog
import com.kc.battery.housekeeper.ui.base.HKBaseActivity
import com.kc.battery.housekeeper.ui.mode.HKModeActivity
import com.kc.battery.housekeeper.util.HKMmkvUtil
import com.kc.battery.housekeeper.util.HKRxUtils
import com.kc.battery.housekeeper.util.HKStatusBarUtil
import com.kc.battery.housekeeper.util.ToastUtils
import com.kc.battery.housekeeper.vm.HKFeedbackViewModel
import kotlinx.android.synthetic.main.activity_protect.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 我的: power-saving modes, feedback and account cancelling.
 */
class HKProtectActivity : HKBaseActivity() {

    /**
     * Koin's viewModel delegate creates the model lazily on first use and ties it to this
     * activity.
     */
    private val feedbackViewModel: HKFeedbackViewModel by viewModel()

    override fun setLayoutId() = R.layout.activity_protect

    override fun initView(savedInstanceState: Bundle?) {
        HKStatusBarUtil.setPaddingSmart(this, rl_top)
        iv_back.setOnClickListener { finish() }
        HKRxUtils.doubleClick(tv_mode, object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(this@HKProtectActivity, HKModeActivity::class.java))
            }
        })
        HKRxUtils.doubleClick(tv_submit, object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                // Both fields are sent as typed, empty ones included.
                feedbackViewModel.submitFeedback(HKFeedbackBean(et_feedback.text.toString(), et_contact.text.toString()))
            }
        })
        HKRxUtils.doubleClick(tv_unregist, object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                unregist(0)
            }
        })
    }

    override fun initData() {
        // Registered with this activity as owner, so results stop arriving once it is destroyed.
        feedbackViewModel.feedbackResult.observe(this, Observer {
            tv_feedback_result.text = it
        })
    }

    /** Step 0 warns, step 1 confirms; agreeing to step 1 deletes the app's stored data. */
    private fun unregist(step: Int) {
        // Each step builds a new dialog and passes the step number to it as given.
        val dialog = HKUnRegistAccountDialog(this, step)
        dialog.setSureListen(object : HKUnRegistAccountDialog.OnClickListen {
            override fun onClickAgree() {
                if (step == 0) {
                    // Agreeing to the warning only opens the confirming dialog; nothing is deleted
                    // yet.
                    unregist(1)
                } else {
                    // clearAll empties the whole hk_store file, so the saved modes, times and
                    // settings all read back as 0, false or empty afterwards.
                    HKMmkvUtil.clearAll()
                    ToastUtils.showLong("账号已注销，相关信息已删除")
                }
            }
        })
        dialog.show()
    }
}
