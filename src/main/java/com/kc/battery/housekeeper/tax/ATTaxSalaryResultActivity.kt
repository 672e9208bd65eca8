/*
 * Holds the shared tax table with taxOn and showMoney, which the award screen also uses, and the
 * salary result screen. That screen receives TaxSalaryParams through start, works out personal
 * insurance and housing fund from the salary and their percent rates, and subtracts them, 5000 and
 * the special deductions. It then taxes what is left and prints every figure with two decimals.
 */
package com.kc.battery.housekeeper.tax

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseActivity

/**
 * Monthly IIT table: taxable income up to, rate, quick deduction.
 */
private val TAX_TABLE = listOf(
    Triple(3000.0, 0.03, 0.0), Triple(12000.0, 0.1, 210.0), Triple(25000.0, 0.2, 1410.0),
    Triple(35000.0, 0.25, 2660.0), Triple(55000.0, 0.3, 4410.0), Triple(80000.0, 0.35, 7160.0),
    Triple(Double.MAX_VALUE, 0.45, 15160.0)
)

/**
 * amount x rate - quick deduction, with rate and quick deduction found from a month's income.
 */
fun taxOn(amount: Double, monthIncome: Double): Double =
    TAX_TABLE.first { monthIncome <= it.first }.let { amount * it.second - it.third }

/**
 * Prints the label followed by the value rounded to two decimals, e.g. 52.5 shows as 52.50.
 */
fun Activity.showMoney(id: Int, label: String, value: Double) {
    findViewById<TextView>(id).text = label + String.format("%.2f", value)
}

class ATTaxSalaryResultActivity : HKBaseActivity() {

    companion object {
        /**
         * The only path for the params extra that initData casts back.
         */
        fun start(activity: Activity, params: TaxSalaryParams) {
            activity.startActivity(Intent(activity, ATTaxSalaryResultActivity::class.java).putExtra("params", params))
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_tax_salary_result

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        val p = intent.getSerializableExtra("params") as TaxSalaryParams
        val salary = p.salary.toDouble()
        // rates in percent; a field left empty counts as 0
        fun part(vararg rates: String) = salary * rates.sumOf { it.toDoubleOrNull() ?: 0.0 } / 100
        val insurance = part(p.personalPension, p.personalTreatment, p.personalUnemployment, p.personalInjury, p.personalFertility)
        val fund = part(p.personalProvidentFund)
        // E.g. salary 10000, insurance 10.5% = 1050, fund 12% = 1200, deductions 1000:
        // 10000-1050-1200-5000-1000 = 1750; a negative result is raised to 0.
        val taxable = (salary - insurance - fund - 5000 - p.deductionSum).coerceAtLeast(0.0)
        // The bracket is chosen by the taxable amount itself: 1750 ≤ 3000 gives 3% minus 0, so
        // 52.50.
        val tax = taxOn(taxable, taxable)
        showMoney(R.id.tv_insurance, "个人社保：", insurance)
        showMoney(R.id.tv_fund, "个人公积金：", fund)
        showMoney(R.id.tv_tax, "个人所得税：", tax)
        // The 5000 and special deductions lower only the tax; with the numbers above, net pay is
        // 10000-1050-1200-52.5 = 7697.50.
        showMoney(R.id.tv_income, "税后工资：", salary - insurance - fund - tax)
        // The unit share uses the same salary base with the five unit insurance rates plus the
        // unit fund rate.
        showMoney(R.id.tv_unit, "单位缴纳：", part(p.unitPension, p.unitTreatment, p.unitUnemployment, p.unitInjury,
            p.unitFertility, p.unitProvidentFund))
    }
}
