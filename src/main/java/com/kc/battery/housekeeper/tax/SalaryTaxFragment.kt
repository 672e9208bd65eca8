/*
 * Runs a two-page tax calculator in a ViewPager: the first page takes a monthly salary plus social
 * insurance and housing fund rates, and the second takes a year-end bonus plus that month's
 * salary. initView inflates both pages, keeps the rate inputs in fields, links the two tab buttons
 * and the page listener so the highlighted tab follows the page, and checks input before opening a
 * result activity. The city and item pickers are started for a result. onActivityResult then fills
 * the location, the twelve rate fields and selectedSum, which the salary page later sends in
 * TaxSalaryParams.
 */
package com.kc.battery.housekeeper.tax

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseFragment
import com.kc.battery.housekeeper.util.HKCheckNum
import com.kc.battery.housekeeper.util.HKRxUtils
import com.kc.battery.housekeeper.util.HKStatusBarUtil

/**
 * Holds the widgets from the first page so that onActivityResult can write picker results into
 * them after initView has run.
 */
class SalaryTaxFragment : HKBaseFragment() {

    /**
     * Null until initView runs. Its text is sent as the location in TaxSalaryParams, and
     * onActivityResult sets it from the chosen CityBean.
     */
    private var selectLocationView: TextView? = null
    private var selectItemView: TextView? = null
    /**
     * These twelve rate inputs are filled in one batch from a CityBean. Before initView they are
     * null, and the safe calls in onActivityResult then skip them.
     */
    private var personalPension: EditText? = null
    private var unitPension: EditText? = null
    private var personalTreatment: EditText? = null
    private var unitTreatment: EditText? = null
    private var personalUnemployment: EditText? = null
    private var unitUnemployment: EditText? = null
    private var personalInjury: EditText? = null
    private var unitInjury: EditText? = null
    private var personalFertility: EditText? = null
    private var unitFertility: EditText? = null
    private var personalProvidentFund: EditText? = null
    private var unitProvidentFund: EditText? = null

    //定义一个列表，用来装ViewPager中要显示的view
    private val pageViews = ArrayList<View>()

    //下面使用一个适配器将数据加载到viewPager里面
    private var pagerAdapter: PagerAdapter? = null

    /**
     * Starts false, so the first tap on rlPayItem takes the else branch, shows llPayItem and turns
     * the arrow up; each tap after that flips it back.
     */
    private var payExpanded = false

    /**
     * It is nullable because data?.getIntExtra gives null when the result Intent is null. It falls
     * back to 0 when passed to TaxSalaryParams, so no item pick means a sum of 0.
     */
    private var selectedSum: Int? = 0

    /**
     * These two codes tell the city picker and the item picker apart in onActivityResult, since
     * both return to this fragment.
     */
    private val REQUEST_CITY = 10000
    private val REQUEST_ITEM = 10001

    override fun setLayoutResId(): Int {
        return R.layout.fragment_tax
    }

    /**
     * requireView throws unless the fragment's view exists, so this must run after the layout from
     * setLayoutResId has been created.
     */
    override fun initView() {
        HKStatusBarUtil.setPaddingSmart(requireContext(), requireView().findViewById(R.id.rl_tax_top))
        // Tab one starts highlighted to match page 0, which initData selects.
        requireView().findViewById<Button>(R.id.tax_btn_one).setBackgroundResource(R.drawable.bt_tab)
        requireView().findViewById<Button>(R.id.tax_btn_one)
            .setTextColor(resources.getColor(R.color.color_484848))
        requireView().findViewById<Button>(R.id.tax_btn_one)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Changing currentItem to a different page also fires onPageSelected, which
                // repeats the same reset and highlight, so the result is the same whether the tab
                // is tapped or the page is swiped.
                val pager = requireView().findViewById<ViewPager>(R.id.viewPager)
                pager.currentItem = 0
                // The reset must come before the highlight; otherwise the other tab would keep its
                // highlighted look and both would appear selected.
                resetTabColors()
                requireView().findViewById<Button>(R.id.tax_btn_one)
                    .setBackgroundResource(R.drawable.bt_tab)
                requireView().findViewById<Button>(R.id.tax_btn_one)
                    .setTextColor(resources.getColor(R.color.color_484848))
            }
        })

        requireView().findViewById<Button>(R.id.tax_btn_two)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val pager = requireView().findViewById<ViewPager>(R.id.viewPager)
                pager.currentItem = 1
                resetTabColors()
                requireView().findViewById<Button>(R.id.tax_btn_two)
                    .setBackgroundResource(R.drawable.bt_tab)
                requireView().findViewById<Button>(R.id.tax_btn_two)
                    .setTextColor(resources.getColor(R.color.color_484848))
            }
        })

        val inflater = LayoutInflater.from(requireContext())
        // The pages are inflated with no parent so that instantiateItem can attach them to the
        // ViewPager container later.
        val view1 = inflater.inflate(R.layout.layout_tax_one, null)
        val view2 = inflater.inflate(R.layout.layout_tax_two, null)

        val llTaxOne: LinearLayout = view1.findViewById(R.id.ll_tax_one)
        val rlPayItem: RelativeLayout = view1.findViewById(R.id.rl_pay_item)
        val arrow: ImageView = view1.findViewById(R.id.iv_arrow)
        val llPayItem: LinearLayout = view1.findViewById(R.id.ll_pay_item)
        selectLocationView = view1.findViewById(R.id.tv_select_location)
        selectItemView = view1.findViewById(R.id.tv_select_item)
        personalPension = view1.findViewById(R.id.et_personal_pension)
        unitPension = view1.findViewById(R.id.et_unit_pension)
        personalTreatment = view1.findViewById(R.id.et_personal_treatment)
        unitTreatment = view1.findViewById(R.id.et_unit_treatment)
        personalUnemployment = view1.findViewById(R.id.et_personal_unemployment)
        unitUnemployment = view1.findViewById(R.id.et_unit_unemployment)
        personalInjury = view1.findViewById(R.id.et_personal_injury)
        unitInjury = view1.findViewById(R.id.et_unit_injury)
        personalFertility = view1.findViewById(R.id.et_personal_fertility)
        unitFertility = view1.findViewById(R.id.et_unit_fertility)
        personalProvidentFund = view1.findViewById(R.id.et_personal_provident_fund)
        unitProvidentFund = view1.findViewById(R.id.et_unit_provident_fund)

        // Each tap toggles both the arrow image and the visibility of the pay-item list, and then
        // flips payExpanded so the two stay in step.
        rlPayItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (payExpanded) {
                    arrow.setImageResource(R.mipmap.iv_arrow_gray_down)
                    llPayItem.visibility = View.GONE
                } else {
                    arrow.setImageResource(R.mipmap.iv_arrow_gray_up)
                    llPayItem.visibility = View.VISIBLE
                }
                payExpanded = !payExpanded
            }
        })

        // The picker result comes back through onActivityResult under REQUEST_CITY, which fills
        // the location and every rate field.
        HKRxUtils.doubleClick(selectLocationView!!, object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(requireContext(), ATSelectCityActivity::class.java)
                startActivityForResult(intent, REQUEST_CITY)
            }
        })

        HKRxUtils.doubleClick(selectItemView!!, object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(requireContext(), ATSelectItemActivity::class.java)
                startActivityForResult(intent, REQUEST_ITEM)
            }
        })

        // Runs the checks in this order: empty input, a parsed value of zero or less, then
        // HKCheckNum. For example, "0" parses to 0.0 and shows the zero message, and "-5" also
        // shows the zero message. "abc" parses to null, skips the zero check and is left for
        // HKCheckNum to judge.
        HKRxUtils.doubleClick(view1.findViewById(R.id.bt_start_1), object : HKRxUtils.OnEvent {
            override fun onEventClick() {

                if (view1.findViewById<EditText>(R.id.et_salary).text.toString().isEmpty()) {
                    Toast.makeText(requireContext(), "请输入税前工资！", Toast.LENGTH_SHORT).show()
                    return
                }
                // Non-numeric input falls through to the validity check below
                val salary = view1.findViewById<EditText>(R.id.et_salary).text.toString().toDoubleOrNull()
                if (salary != null && salary <= 0) {
                    Toast.makeText(requireContext(), "税前工资不能为0！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (!HKCheckNum.isNumber(view1.findViewById<EditText>(R.id.et_salary).text.toString())) {
                    Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }

                // personalPension is read from the cached field, while the other rates are looked
                // up again by id. Both point at the same view1 widgets because initView filled the
                // fields from those ids. Every value is passed as raw text except selectedSum.
                val params = TaxSalaryParams(
                    selectLocationView?.text.toString(),
                    view1.findViewById<EditText>(R.id.et_salary).text.toString(),
                    selectedSum ?: 0,
                    personalPension?.text.toString(),
                    view1.findViewById<EditText>(R.id.et_unit_pension).text.toString(),
                    view1.findViewById<EditText>(R.id.et_personal_treatment).text.toString(),
                    view1.findViewById<EditText>(R.id.et_unit_treatment).text.toString(),
                    view1.findViewById<EditText>(R.id.et_personal_unemployment).text.toString(),
                    view1.findViewById<EditText>(R.id.et_unit_unemployment).text.toString(),
                    view1.findViewById<EditText>(R.id.et_personal_injury).text.toString(),
                    view1.findViewById<EditText>(R.id.et_unit_injury).text.toString(),
                    view1.findViewById<EditText>(R.id.et_personal_fertility).text.toString(),
                    view1.findViewById<EditText>(R.id.et_unit_fertility).text.toString(),
                    view1.findViewById<EditText>(R.id.et_personal_provident_fund).text.toString(),
                    view1.findViewById<EditText>(R.id.et_unit_provident_fund).text.toString()
                )
                ATTaxSalaryResultActivity.start(requireActivity(), params)
            }
        })

        // Checks the bonus fully before the monthly salary: first empty, then zero or less.
        // HKCheckNum then judges both values in one condition, so either failing shows the same
        // message.
        HKRxUtils.doubleClick(view2.findViewById(R.id.bt_start_2),object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                if (view2.findViewById<EditText>(R.id.et_awards).text.toString().isEmpty()) {
                    Toast.makeText(requireContext(), "请输入年终奖！", Toast.LENGTH_SHORT).show()
                    return
                }
                // Non-numeric input falls through to the validity check below
                val awards = view2.findViewById<EditText>(R.id.et_awards).text.toString().toDoubleOrNull()
                if (awards != null && awards <= 0) {
                    Toast.makeText(requireContext(), "年终奖不能为0！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (view2.findViewById<EditText>(R.id.et_month_salary).text.toString().isEmpty()) {
                    Toast.makeText(requireContext(), "请输入当月工资！", Toast.LENGTH_SHORT).show()
                    return
                }
                val monthSalary = view2.findViewById<EditText>(R.id.et_month_salary).text.toString().toDoubleOrNull()
                if (monthSalary != null && monthSalary <= 0) {
                    Toast.makeText(requireContext(), "当月工资不能为0！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (!HKCheckNum.isNumber(view2.findViewById<EditText>(R.id.et_awards).text.toString()) || !HKCheckNum.isNumber(view2.findViewById<EditText>(R.id.et_month_salary).text.toString())) {
                    Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }

                // Both values go to the result activity as unparsed strings. The bonus is sent
                // under the key "preTaxIncome" and the month salary under "monthSalary".
                val intent = Intent(requireContext(), ATTaxAwardsResultActivity::class.java)
                intent.putExtra("preTaxIncome", view2.findViewById<EditText>(R.id.et_awards).text.toString())
                intent.putExtra("monthSalary", view2.findViewById<EditText>(R.id.et_month_salary).text.toString())
                startActivity(intent)
            }
        })

        // Order fixes the page positions: index 0 is view1 and index 1 is view2, which the tab
        // buttons and onPageSelected rely on. A recreated view drops the old view's pages first.
        pageViews.clear()
        // The existing comment above explains the page order.
        pageViews.add(view1)
        pageViews.add(view2)

        // The adapter serves the two views that were inflated in advance instead of creating
        // pages. It reports pageViews.size, which is 2, as the count.
        pagerAdapter = object : PagerAdapter() {
            override fun destroyItem(
                container: ViewGroup,
                position: Int,
                `object`: Any
            ) { //从当前container中删除指定位置（position）的View
                // The same cached view must be removed here so that instantiateItem can add it
                // again later; adding a view that still has a parent throws.
                container.removeView(pageViews[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Returns the view itself as the page key, which is what lets isViewFromObject use
                // a plain equality check.
                return pageViews[position].apply {
                    //返回一个表示的View的Object，这里我们可以直接返回View，因为isViewFromObject
                    //会判断View是否等于这个Object
                    container.addView(this)
                }
            }

            override fun getCount(): Int {
                return pageViews.size
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }
        }

        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter

        // Keeps the tab highlight in step with swipes. Positions 0 and 1 match tax_btn_one and
        // tax_btn_two.
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    val pager = requireView().findViewById<ViewPager>(R.id.viewPager)
                    val currentItem = pager.currentItem
                    resetTabColors()
                    when (currentItem) {
                        0 -> {
                            requireView().findViewById<Button>(R.id.tax_btn_one)
                                .setBackgroundResource(R.drawable.bt_tab)
                            requireView().findViewById<Button>(R.id.tax_btn_one)
                                .setTextColor(resources.getColor(R.color.color_484848))
                        }
                        1 -> {
                            requireView().findViewById<Button>(R.id.tax_btn_two)
                                .setBackgroundResource(R.drawable.bt_tab)
                            requireView().findViewById<Button>(R.id.tax_btn_two)
                                .setTextColor(resources.getColor(R.color.color_484848))
                        }
                    }
                }
            })
    }

    override fun initData() {
        // Opens on the salary page, which matches the tab one highlight set in initView.
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
    }

    /**
     * Puts both tabs back to grey text. A background resource of 0 removes the tab drawable, so
     * the caller then highlights just the selected tab.
     */
    private fun resetTabColors() {
        val btnList = arrayListOf(R.id.tax_btn_one, R.id.tax_btn_two)
        for (btnId in btnList) {
            requireView().findViewById<Button>(btnId).setTextColor(resources.getColor(R.color.color_959595))
            requireView().findViewById<Button>(btnId).setBackgroundResource(0)
        }
    }

    /**
     * Only a RESULT_OK reply is handled. Any other request code or result leaves the fields
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CITY && resultCode == Activity.RESULT_OK) {
            // A cancelled picker leaves the location and every rate field as they were.
            val cityBean = data?.getSerializableExtra("CityBean") as CityBean
            // For levels below 8, the first two characters of the title are dropped. For example,
            // a title "XYname" is shown as "name". Levels of 8 or more show the full title.
            if (cityBean.level < 8) {
                selectLocationView?.text =
                    cityBean.title.substring(2, cityBean.title.length)
            } else {
                selectLocationView?.text = cityBean.title
            }

            // The chosen city's rates overwrite whatever the user typed in the twelve fields. This
            // is also how the values reach TaxSalaryParams later.
            personalPension?.setText(cityBean.personalPension)
            unitPension?.setText(cityBean.unitPension)
            personalTreatment?.setText(cityBean.personalTreatment)
            unitTreatment?.setText(cityBean.unitTreatment)
            personalUnemployment?.setText(cityBean.personalUnemployment)
            unitUnemployment?.setText(cityBean.unitUnemployment)
            personalInjury?.setText(cityBean.personalInjury)
            unitInjury?.setText(cityBean.unitInjury)
            personalFertility?.setText(cityBean.personalFertility)
            unitFertility?.setText(cityBean.unitFertility)
            personalProvidentFund?.setText(cityBean.personalProvidentFund)
            unitProvidentFund?.setText(cityBean.unitProvidentFund)
        } else if (requestCode == REQUEST_ITEM && resultCode == Activity.RESULT_OK) {
            // The text shows the item count and total. For example, count 3 and sum 1500 display
            // "3项(1500元)". The sum is kept in selectedSum for the next salary calculation.
            val count = data?.getIntExtra("count", 0)
            selectedSum = data?.getIntExtra("sum", 0)
            selectItemView?.text = "${count}项(${selectedSum}元)"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
