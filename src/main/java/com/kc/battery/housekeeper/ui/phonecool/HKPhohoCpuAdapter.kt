/*
 * Renders scan steps in item_phone_cpu rows: each HKPhoneCpuScanBean supplies the row text, and
 * its isComplete flag chooses between a progress indicator and a completion icon.
 */
package com.kc.battery.housekeeper.ui.phonecool

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.bean.HKPhoneCpuScanBean

class HKPhohoCpuAdapter(val mcontext: Context) : BaseQuickAdapter<HKPhoneCpuScanBean,
        BaseViewHolder>(R.layout.item_phone_cpu) {


    override fun convert(holder: BaseViewHolder, item: HKPhoneCpuScanBean) {

        holder.setText(R.id.tv_content, item.content)
        // Each branch sets both views because RecyclerView reuses rows that may still show the
        // other state.
        if (item.isComplete) {
            holder.setGone(R.id.progress, true)
            holder.setVisible(R.id.iv_complate, true)
        } else {
            holder.setVisible(R.id.progress, true)
            holder.setGone(R.id.iv_complate, true)
        }


    }


}
