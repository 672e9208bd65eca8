package com.kc.battery.housekeeper

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.kc.battery.housekeeper.tax.ATSelectCityActivity
import com.kc.battery.housekeeper.tax.ATSelectItemActivity
import com.kc.battery.housekeeper.tax.ATTaxAwardsResultActivity
import com.kc.battery.housekeeper.tax.ATTaxSalaryResultActivity
import com.kc.battery.housekeeper.tax.SalaryTaxFragment
import com.kc.battery.housekeeper.tax.TaxSalaryParams
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TaxTest {
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val fragment = SalaryTaxFragment()

    @After
    fun tearDown() = tearDownApp()

    // past the double-click guard too
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun show() {
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
    }

    private fun <T : View> v(id: Int): T = fragment.requireView().findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun type(id: Int, s: String) = v<EditText>(id).setText(s)
    private fun click(id: Int): String? {
        v<View>(id).performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun <A : Activity> open(cls: Class<A>, intent: Intent) = Robolectric.buildActivity(cls, intent).setup().get()
    private fun Activity.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    // the picker behind the view, driven by [use], answers the host
    private fun <A : Activity> pick(id: Int, cls: Class<A>, use: (A) -> Unit) {
        click(id)
        val request = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(cls.name, request.component!!.className)
        val picker = open(cls, request)
        use(picker)
        idle()
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()
    }

    private fun pickCity(row: Int) = pick(R.id.tv_select_location, ATSelectCityActivity::class.java) {
        it.findViewById<ListView>(R.id.lv_city).performItemClick(null, row, row.toLong())
    }

    @Test
    fun salaryPageChecksInputPicksCityAndDeductionsAndShowsTheResult() {
        show()
        assertEquals("请输入税前工资！", click(R.id.bt_start_1))
        type(R.id.et_salary, "0")
        assertEquals("税前工资不能为0！", click(R.id.bt_start_1))
        type(R.id.et_salary, "1.")
        assertEquals("输入的数字不合法！", click(R.id.bt_start_1))

        pickCity(0)
        assertEquals("北京", text(R.id.tv_select_location))
        pickCity(3)
        assertEquals("深圳", text(R.id.tv_select_location))
        assertEquals(listOf("8", "15", "0.3", "5"), listOf(R.id.et_personal_pension, R.id.et_unit_pension,
            R.id.et_personal_unemployment, R.id.et_unit_provident_fund).map { text(it) })

        pick(R.id.tv_select_item, ATSelectItemActivity::class.java) {
            val list = it.findViewById<ListView>(R.id.lv_item)
            for (row in listOf(0, 5, 1, 1)) list.performItemClick(null, row, row.toLong())
            it.findViewById<View>(R.id.bt_confirm).performClick()
        }
        assertEquals("2项(5000元)", text(R.id.tv_select_item))

        type(R.id.et_salary, "20000")
        click(R.id.bt_start_1)
        val result = open(ATTaxSalaryResultActivity::class.java, shadowOf(host).nextStartedActivity)
        // insurance 20000 x (8+2+0.3)% = 2060, fund 5% = 1000; taxable 20000-3060-5000-5000 = 6940
        // -> 6940 x 10% - 210 = 484; employer (15+5+0.7+0.14+0.45+5)% = 5258
        assertEquals(listOf("个人社保：2060.00", "个人公积金：1000.00", "个人所得税：484.00", "税后工资：16456.00",
            "单位缴纳：5258.00"), result.texts(R.id.tv_insurance, R.id.tv_fund, R.id.tv_tax, R.id.tv_income, R.id.tv_unit))
    }

    @Test
    fun awardPageChecksInputAndShowsTheResult() {
        show()
        click(R.id.tax_btn_two)
        assertEquals("请输入年终奖！", click(R.id.bt_start_2))
        type(R.id.et_awards, "0")
        assertEquals("年终奖不能为0！", click(R.id.bt_start_2))
        type(R.id.et_awards, "36000")
        assertEquals("请输入当月工资！", click(R.id.bt_start_2))
        type(R.id.et_month_salary, "0")
        assertEquals("当月工资不能为0！", click(R.id.bt_start_2))
        type(R.id.et_month_salary, "1.")
        assertEquals("输入的数字不合法！", click(R.id.bt_start_2))
        type(R.id.et_month_salary, "8000")
        click(R.id.bt_start_2)
        val result = open(ATTaxAwardsResultActivity::class.java, shadowOf(host).nextStartedActivity)
        // 36000 / 12 = 3000 -> 3%
        assertEquals(listOf("年终奖个税：1080.00", "税后年终奖：34920.00"), result.texts(R.id.tv_tax, R.id.tv_income))
    }

    @Test
    fun aRecreatedViewHasTwoFreshPages() {
        show()
        host.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        host.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        idle()
        assertEquals(2, v<ViewPager>(R.id.viewPager).adapter!!.count)
        assertEquals("请输入税前工资！", click(R.id.bt_start_1))
    }

    @Test
    fun tabButtonsAndSwipeSwitchPagesAndHighlightTheTab() {
        show()
        val pager = v<ViewPager>(R.id.viewPager)
        fun tabs() = listOf(R.id.tax_btn_one, R.id.tax_btn_two).map {
            "${v<Button>(it).background != null}/${Integer.toHexString(v<Button>(it).currentTextColor)}"
        }
        val first = listOf("true/ff484848", "false/ff959595")
        val second = listOf("false/ff959595", "true/ff484848")
        assertEquals(0 to first, pager.currentItem to tabs())
        click(R.id.tax_btn_two)
        assertEquals(1 to second, pager.currentItem to tabs())
        click(R.id.tax_btn_one)
        assertEquals(0 to first, pager.currentItem to tabs())
        pager.beginFakeDrag()
        pager.fakeDragBy(-pager.width * 0.7f)
        pager.endFakeDrag()
        idle()
        assertEquals(1 to second, pager.currentItem to tabs())
    }

    @Test
    fun salaryTaxUsesEachBracketAndItsQuickDeductionAndNeverGoesBelowZero() {
        fun tax(salary: Int, deductions: Int): String {
            // no rates
            ATTaxSalaryResultActivity.start(host, TaxSalaryParams("", "$salary", deductions, "", "", "", "", "", "", "",
                "", "", "", "", ""))
            return open(ATTaxSalaryResultActivity::class.java, shadowOf(host).nextStartedActivity).texts(R.id.tv_tax)[0]
        }
        // taxable = salary - 5000 - deductions
        val expected = mapOf(7000 to "60.00", 15000 to "790.00", 25000 to "2590.00", 35000 to "4840.00",
            55000 to "10590.00", 75000 to "17340.00", 105000 to "29840.00", 3000 to "0.00")
        for ((salary, t) in expected) assertEquals("$salary", "个人所得税：$t", tax(salary, 0))
        assertEquals("个人所得税：30.00", tax(9000, 3000))
        assertEquals("个人所得税：0.00", tax(9000, 5000))
    }

    @Test
    fun awardUnderAMonthSalaryBelow5000IsFirstReducedByTheShortfall() {
        fun tax(award: String, month: String) = open(ATTaxAwardsResultActivity::class.java,
            Intent(host, ATTaxAwardsResultActivity::class.java).putExtra("preTaxIncome", award)
                .putExtra("monthSalary", month)).texts(R.id.tv_tax, R.id.tv_income).map { it.substringAfter("：") }
        // 40000 / 12 = 3333.33 -> 10% - 210
        assertEquals(listOf("3790.00", "36210.00"), tax("40000", "8000"))
        assertEquals(listOf("3790.00", "36210.00"), tax("40000", "5000"))
        // 39999 / 12 -> 10%; 36000 / 12 = 3000 -> 3%
        assertEquals(listOf("3789.90", "36210.10"), tax("40000", "4999"))
        assertEquals(listOf("1080.00", "38920.00"), tax("40000", "1000"))
        assertEquals(listOf("0.00", "3000.00"), tax("3000", "1000"))
        // 600000 / 12 = 50000 -> 30% - 4410; 1000000 / 12 -> 45% - 15160
        assertEquals(listOf("175590.00", "424410.00"), tax("600000", "8000"))
        assertEquals(listOf("434840.00", "565160.00"), tax("1000000", "8000"))
    }
}
