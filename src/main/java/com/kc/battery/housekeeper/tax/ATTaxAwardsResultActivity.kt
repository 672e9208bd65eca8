package com.kc.battery.housekeeper.tax

import android.os.Bundle
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseActivity

/**
 * Year-end award tax: rate and quick deduction from award / 12 on the monthly table.
 */
class ATTaxAwardsResultActivity : HKBaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_tax_awards_result

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        val award = intent.getStringExtra("preTaxIncome")!!.toDouble()
        val monthSalary = intent.getStringExtra("monthSalary")!!.toDouble()
        // a month's salary under 5000 takes its shortfall out of the award first
        val taxable = (if (monthSalary < 5000) award - (5000 - monthSalary) else award).coerceAtLeast(0.0)
        val tax = taxOn(taxable, taxable / 12)
        showMoney(R.id.tv_tax, "年终奖个税：", tax)
        showMoney(R.id.tv_income, "税后年终奖：", award - tax)
    }
}
