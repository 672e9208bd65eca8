/*
 * Shows the deduction names from resources with their monthly amounts as a multiple-choice list.
 * On confirm it collects the checked rows and returns how many there were and the total of their
 * amounts.
 */
package com.kc.battery.housekeeper.tax

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseActivity

/**
 * Special additional deductions: confirm returns the ticked items' "count" and monthly "sum".
 */
class ATSelectItemActivity : HKBaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_select_item

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        val names = resources.getStringArray(R.array.tax_item_names)
        val amounts = resources.getIntArray(R.array.tax_item_amounts)
        val listView = findViewById<ListView>(R.id.lv_item)
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
            names.mapIndexed { i, name -> "$name（${amounts[i]}元/月）" })
        findViewById<View>(R.id.bt_confirm).setOnClickListener {
            // Checks each index of amounts; e.g. ticking rows of 1000 and 2000 gives count 2 and
            // sum 3000, and ticking none gives 0 and 0.
            val ticked = amounts.indices.filter { listView.checkedItemPositions[it] }
            setResult(RESULT_OK, Intent().putExtra("count", ticked.size).putExtra("sum", ticked.sumOf { amounts[it] }))
            finish()
        }
    }
}
