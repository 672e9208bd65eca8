/*
 * Shows one of two warnings before account deletion, chosen by step, with part of the text in red
 * through Html.fromHtml. Confirming calls the listener set by setSureListen and then closes;
 * cancel only closes.
 */
package com.kc.battery.housekeeper.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView
import com.kc.battery.housekeeper.R

/**
 * 注销账户提示框
 */
class HKUnRegistAccountDialog(context: Context, private var step :Int) : BaseDialog(context) {

    var onClickListen: OnClickListen? = null

    override fun getContentViewId() = R.layout.dialog_unregist_account
    override fun setWidthScale() = 0.8f
    override fun setEnterAnim(): AnimatorSet? = null
    override fun setExitAnim(): AnimatorSet? = null

    override fun init() {
        // Step 1 also relabels the title and the confirm button. Any other step keeps the layout's
        // own title and button text and only replaces the content.
        if (step == 1){
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_sure).text = "确认"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息，</font>一旦删除将不可恢复，请确认是否注销");
        }else{
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理");
        }
        setOnClick(findViewById<TextView>(R.id.tv_sure)) {
            onClickListen?.onClickAgree()
            dismiss()
        }
        setOnClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    /**
     * Same effect as assigning onClickListen directly; both ways set the one field that is read on
     * confirm.
     */
    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickAgree()
    }
}
