/*
 * Binds a list of Drawable app icons to item_app rows, loading each one into the row's iv_app_icon
 * ImageView through Glide with the adapter's stored context.
 */
package com.kc.battery.housekeeper.ui.phonecool

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kc.battery.housekeeper.R

class HKAppListAdapter(val mcontext: Context) : BaseQuickAdapter<Drawable,
        BaseViewHolder>(R.layout.item_app) {


    override fun convert(holder: BaseViewHolder, item: Drawable) {

        Glide.with(mcontext).load(item).into(holder.getView<ImageView>(R.id.iv_app_icon))


    }


}
