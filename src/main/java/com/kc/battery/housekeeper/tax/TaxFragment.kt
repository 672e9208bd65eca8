/*
 * Builds a two-page tax calculator inside a ViewPager: page 0 takes a pre-tax monthly salary with
 * city-based insurance and housing fund amounts and a special deduction total, and page 1 takes a
 * year-end award and a month salary. Each page's calculate button checks its inputs in a fixed
 * order, then opens ATTaxSalaryResultActivity with a TaxSalaryParams or ATTaxAwardsResultActivity
 * with string extras. The two top buttons and page swipes stay in step because both paths call
 * resetTabButtons and then highlight one button. City and deduction pickers report back through
 * onActivityResult, which fills the page 0 fields and totalAmount for the next calculation. The
 * view fields stay null until initView assigns them, so onActivityResult changes nothing before
 * that.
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
import com.gzh.base.YSky
import com.gzh.luck.na_and_vi.LuckSource
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseFragment
import com.kc.battery.housekeeper.util.HKCheckNum
import com.kc.battery.housekeeper.util.HKRxUtils
import com.kc.battery.housekeeper.util.HKStatusBarUtil

class TaxFragment : HKBaseFragment() {
    /**
     * Both request codes are matched in onActivityResult, where the city branch is tested first.
     * If the two values were equal, a deduction result would be handled as a city result.
     */
    private val requestCityCode = 10000//选择城市请求码
    private val requestItemCode = 10001//选择专项附加扣除请求码

    private var cityText: TextView? = null//所在城市
    private var itemText: TextView? = null//专项附加扣除
    /**
     * These EditText references point into tab1View, not the fragment's root view. initView sets
     * them after inflating that page, and onActivityResult writes into them with safe calls.
     */
    private var etSocialInsuranceBase: EditText? = null//参保基数
    private var etUnitPension: EditText? = null//单位缴纳-养老保险
    private var etPersonalTreatment: EditText? = null//个人缴纳-医疗保险
    private var etUnitTreatment: EditText? = null//单位缴纳-医疗保险
    private var etPersonalUnemployment: EditText? = null//个人缴纳-失业保险
    private var etUnitUnemployment: EditText? = null//单位缴纳-失业保险
    private var etPersonalInjury: EditText? = null//个人缴纳-工伤保险
    private var etUnitInjury: EditText? = null//单位缴纳-工伤保险
    private var etPersonalFertility: EditText? = null//个人缴纳-生育保险
    private var etUnitFertility: EditText? = null//单位缴纳-生育保险
    private var etPersonalProvidentFund: EditText? = null//个人缴纳-住房公积金
    private var etUnitProvidentFund: EditText? = null//单位缴纳-住房公积金

    private val pages: MutableList<View> = ArrayList()//ViewPager的数据源
    private var pagerAdapter: PagerAdapter? = null
    /**
     * Read before flipping in the shrink handler: false means the next tap shows ll_pay_item_nes
     * with an up arrow, and true means it hides the section with a down arrow.
     */
    private var payItemExpanded = false//缴纳项的展开与否，默认为收起
    /**
     * Stays 0 until a deduction selection returns. It is nullable because onActivityResult assigns
     * it through a safe call on data, so the calculate button falls back to 0.
     */
    private var totalAmount: Int? = 0//总缴纳额度，需记录，传参需要
    
     
    override fun setLayoutResId(): Int {
        return R.layout.ky_cy_fragment_tax
    }
     
    override fun onDestroyView() {
        super.onDestroyView()
    }

    
    override fun initView() {
        HKStatusBarUtil.setPaddingSmart(requireContext(), requireView().findViewById(R.id.rl_tax_top))
        //初始化上方按钮组
        requireView().findViewById<Button>(R.id.tax_btn_one).setBackgroundResource(R.drawable.cy_shape_button_tax_white)
        // Starts with the first button highlighted, which matches initData putting the pager on
        // page 0.
        requireView().findViewById<Button>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.blue_3F90F6))
        requireView().findViewById<Button>(R.id.tax_btn_one)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Changing currentItem also triggers onPageSelected, which applies the same
                    // highlight. The explicit calls here still restyle the buttons when the tapped
                    // page is already showing, because the pager sends no callback then.
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
                    resetTabButtons()
                    requireView().findViewById<Button>(R.id.tax_btn_one).setBackgroundResource(R.drawable.cy_shape_button_tax_white)
                    requireView().findViewById<Button>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.blue_3F90F6))
                }
            })
        requireView().findViewById<Button>(R.id.tax_btn_two)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Same sequence as the first button, for page 1.
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
                    resetTabButtons()
                    requireView().findViewById<Button>(R.id.tax_btn_two).setBackgroundResource(R.drawable.cy_shape_button_tax_white)
                    requireView().findViewById<Button>(R.id.tax_btn_two).setTextColor(resources.getColor(R.color.blue_3F90F6))
                }
            })

        //加载ViewPager需要展示的页面的视图
        val inflater = LayoutInflater.from(requireContext())
        // Both pages are inflated without a parent so that the adapter can attach each one to the
        // ViewPager in instantiateItem.
        val tab1View: View = inflater.inflate(R.layout.layout_tax_one, null)
        val tab2View: View = inflater.inflate(R.layout.layout_tax_two, null)
        //第1个Tab的“收起”、“展开”响应逻辑实现
        val shrinkablePanel = tab1View.findViewById<LinearLayout>(R.id.ll_shrink)
        val shrinkHandler = tab1View.findViewById<RelativeLayout>(R.id.rl_shrink_extend)
        val shrinkIndicator = tab1View.findViewById<ImageView>(R.id.iv_shrink_indicator)
        val payItemNes = tab1View.findViewById<LinearLayout>(R.id.ll_pay_item_nes)
        // These lookups run on tab1View because the page is not yet part of the fragment's view
        // hierarchy.
        cityText = tab1View.findViewById<TextView>(R.id.pay_city)
        itemText = tab1View.findViewById<TextView>(R.id.pay_item)
        etSocialInsuranceBase = tab1View.findViewById<EditText>(R.id.pay_insure_money)
        etUnitPension = tab1View.findViewById<EditText>(R.id.et_unit_pension)
        etPersonalTreatment = tab1View.findViewById<EditText>(R.id.et_personal_treatment)
        etUnitTreatment = tab1View.findViewById<EditText>(R.id.et_unit_treatment)
        etPersonalUnemployment = tab1View.findViewById<EditText>(R.id.et_personal_unemployment)
        etUnitUnemployment = tab1View.findViewById<EditText>(R.id.et_unit_unemployment)
        etPersonalInjury = tab1View.findViewById<EditText>(R.id.et_personal_injury)
        etUnitInjury = tab1View.findViewById<EditText>(R.id.et_unit_injury)
        etPersonalFertility = tab1View.findViewById<EditText>(R.id.et_personal_fertility)
        etUnitFertility = tab1View.findViewById<EditText>(R.id.et_unit_fertility)
        etPersonalProvidentFund = tab1View.findViewById<EditText>(R.id.et_personal_provident_fund)
        etUnitProvidentFund = tab1View.findViewById<EditText>(R.id.et_unit_provident_fund)
        // Only when YSky.getYIsShow() and YSky.isYTagApp() are both true, a LuckSource is built
        // and loaded into the ll_ad_group1 container of page 0 and the ll_ad_group2 container of
        // page 1, each with preload turned off.
        if (YSky.getYIsShow() && YSky.isYTagApp()) {
            LuckSource.Builder(requireActivity(), YSky.findXBeanByPositionId(YSky.decode(YSky.XT_NATIVE))).setViewGroup(tab1View.findViewById<ViewGroup>(R.id.ll_ad_group1)).setPreload(false).builder().load()
            LuckSource.Builder(requireActivity(), YSky.findXBeanByPositionId(YSky.decode(YSky.XT_NATIVE))).setViewGroup(tab2View.findViewById<ViewGroup>(R.id.ll_ad_group2)).setPreload(false).builder().load()
        }
        shrinkHandler.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The current state decides the action and is flipped afterwards. A first tap from
                // false makes ll_pay_item_nes visible, and a second tap hides it again.
                if (payItemExpanded) {
                    shrinkIndicator.setImageResource(R.drawable.yy_down_arrow)
                    payItemNes.visibility = View.GONE
                } else {
                    shrinkIndicator.setImageResource(R.drawable.yy_up_arrow)
                    payItemNes.visibility = View.VISIBLE
                }
                payItemExpanded = !payItemExpanded
            }
        })

        //城市选择
        //使城市选择、专项附加扣除选择两个文本具备双击防抖特性，防止多次快速点击重复打开选择页面
        HKRxUtils.doubleClick(cityText!!, object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                // The result of the city picker returns to onActivityResult under requestCityCode.
                val cityIntent = Intent(requireContext(), ATSelectCityActivity::class.java)
                // Calling the fragment's own startActivityForResult routes the result to this
                // fragment's onActivityResult, not only to the host activity's.
                this@TaxFragment.startActivityForResult(cityIntent, requestCityCode)
            }
        })

        //专项附加扣除选择
        HKRxUtils.doubleClick(itemText!!, object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                // The deduction picker returns a count and a sum under requestItemCode.
                val itemIntent = Intent(requireContext(), ATSelectItemActivity::class.java)
                this@TaxFragment.startActivityForResult(itemIntent, requestItemCode)
            }
        })

        //第1个ViewPager页面“计算”按钮，用于响应——事件传递
        HKRxUtils.doubleClick(tab1View.findViewById<Button>(R.id.bt_start_1), object : HKRxUtils.OnEvent {
                override fun onEventClick() {
                    // Checks run in order: empty text, then a parsed value of zero or below, then
                    // HKCheckNum. The first failing check shows a toast and stops the calculation.
                    if (tab1View.findViewById<EditText>(R.id.et_salary).text.toString().isEmpty()) {
                        Toast.makeText(requireContext(), "请输入税前工资！", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // Text such as "abc" parses to null here. It therefore skips the zero check
                    // and is left to HKCheckNum.
                    val pretaxIncome: Double? = tab1View.findViewById<EditText>(R.id.et_salary).text.toString().toDoubleOrNull()
                    // Zero and negative salaries are both rejected here; text that is no number
                    // reaches the validity check below.
                    if (pretaxIncome != null && pretaxIncome <= 0) {
                        Toast.makeText(requireContext(), "税前工资不能为0！",Toast.LENGTH_SHORT).show()
                        return
                    }
                    //进行数字合法性检查
                    if (!HKCheckNum.isNumber(tab1View.findViewById<EditText>(R.id.et_salary).text.toString())) {
                        Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // Every value is passed as raw field text except the deduction total. The
                    // city, the base and the rate fields hold whatever the city picker filled in
                    // or the user typed over it.
                    val taxSalaryInput: TaxSalaryParams = TaxSalaryParams(
                        cityText?.text.toString(),//所在城市
                        tab1View.findViewById<EditText>(R.id.et_salary).text.toString(),//税前工资
                        totalAmount ?: 0,//专项附加扣除项目金额
                        etSocialInsuranceBase?.text.toString(),//参保基数
                        tab1View.findViewById<EditText>(R.id.et_unit_pension).text.toString(),//单位缴纳-养老保险
                        tab1View.findViewById<EditText>(R.id.et_personal_treatment).text.toString(),//个人缴纳-医疗保险
                        tab1View.findViewById<EditText>(R.id.et_unit_treatment).text.toString(),//单位缴纳-医疗保险
                        tab1View.findViewById<EditText>(R.id.et_personal_unemployment).text.toString(),//个人缴纳-失业保险
                        tab1View.findViewById<EditText>(R.id.et_unit_unemployment).text.toString(),//单位缴纳-失业保险
                        tab1View.findViewById<EditText>(R.id.et_personal_injury).text.toString(),//个人缴纳-工伤保险
                        tab1View.findViewById<EditText>(R.id.et_unit_injury).text.toString(),//单位缴纳-工伤保险
                        tab1View.findViewById<EditText>(R.id.et_personal_fertility).text.toString(),//个人缴纳-生育保险
                        tab1View.findViewById<EditText>(R.id.et_unit_fertility).text.toString(),//单位缴纳-生育保险
                        tab1View.findViewById<EditText>(R.id.et_personal_provident_fund).text.toString(),//个人缴纳-住房公积金
                        tab1View.findViewById<EditText>(R.id.et_unit_provident_fund).text.toString()//单位缴纳-住房公积金
                    )
                    // The result activity gets the whole input bundle through its start helper.
                    ATTaxSalaryResultActivity.start(requireActivity(), taxSalaryInput)
                }
            })


        //第2个ViewPager页面“计算”按钮，用于响应——事件传递
        HKRxUtils.doubleClick(tab2View.findViewById<Button>(R.id.bt_start_2),object: HKRxUtils.OnEvent {
                override fun onEventClick() {
                    // The award is checked before the month salary. For example, an award of "0"
                    // parses to 0.0, fails the zero-or-below check and stops here before the
                    // salary is read.
                    if (tab2View.findViewById<EditText>(R.id.et_awards).text.toString().isEmpty()) {
                        Toast.makeText(requireContext(), "请输入年终奖！", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val awards = tab2View.findViewById<EditText>(R.id.et_awards).text.toString().toDoubleOrNull()
                    if (awards != null && awards <= 0f) {
                        Toast.makeText(requireContext(), "年终奖不能为0！", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (tab2View.findViewById<EditText>(R.id.et_month_salary).text.toString().isEmpty()) {
                        Toast.makeText(requireContext(), "请输入当月工资！", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val monthSalary = tab2View.findViewById<EditText>(R.id.et_month_salary).text.toString().toDoubleOrNull()
                    // The same rule applies to the month salary: a missing value is refused with
                    // one toast, and zero or below with another.
                    if (monthSalary != null && monthSalary <= 0f) {
                        Toast.makeText(requireContext(), "当月工资不能为0！", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // HKCheckNum must accept both texts. Either failure gives the same "invalid
                    // number" toast.
                    if (!HKCheckNum.isNumber(tab2View.findViewById<EditText>(R.id.et_awards).text.toString()) || !HKCheckNum.isNumber(
                            tab2View.findViewById<EditText>(R.id.et_month_salary).text.toString()
                        )
                    ) {
                        Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val taxAwardResultIntent = Intent(requireContext(), ATTaxAwardsResultActivity::class.java)
                    // The extra named preTaxIncome carries the year-end award text, and
                    // monthSalary carries the month salary text. Both are passed unparsed.
                    taxAwardResultIntent.putExtra("preTaxIncome", tab2View.findViewById<EditText>(R.id.et_awards).text.toString())
                    taxAwardResultIntent.putExtra("monthSalary", tab2View.findViewById<EditText>(R.id.et_month_salary).text.toString())
                    startActivity(taxAwardResultIntent)
                }
            })
        // The insertion order fixes the page positions: tab1View is position 0 and tab2View is
        // position 1, matching tax_btn_one and tax_btn_two. A recreated view drops the old pages.
        pages.clear()
        pages.add(tab1View)
        pages.add(tab2View)

        //固定格式
        pagerAdapter = object : PagerAdapter() {
            // Views are only detached here and kept in pages, so the same page view and its typed
            // values come back when instantiateItem runs again.
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
                container.removeView(pages.get(position))
            }

            override fun getCount(): Int = pages.size

            // The page view itself is returned as the key object, which isViewFromObject later
            // compares with the view.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(pages.get(position))
                return pages.get(position)
            }

            override fun isViewFromObject(v: View, o: Any): Boolean = v == o
        }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter

        //ViewPager滑动监听的逻辑处理
        requireView().findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            //当页面被选中时
            override fun onPageSelected(position: Int) {
                // Highlighting follows the pager's current item after both buttons are reset. With
                // only two pages, the when covers every position.
                val i: Int = requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
                resetTabButtons()
                when (i) {
                    0 -> {
                        requireView().findViewById<Button>(R.id.tax_btn_one).setBackgroundResource(R.drawable.cy_shape_button_tax_white)
                        requireView().findViewById<Button>(R.id.tax_btn_one).setTextColor(
                            resources.getColor(R.color.blue_3F90F6)
                        )
                    }

                    1 -> {
                        requireView().findViewById<Button>(R.id.tax_btn_two).setBackgroundResource(R.drawable.cy_shape_button_tax_white)
                        requireView().findViewById<Button>(R.id.tax_btn_two).setTextColor(
                            resources.getColor(R.color.blue_3F90F6)
                        )
                    }
                }
            }

            //状态改变时调用
            override fun onPageScrollStateChanged(state: Int) {}
            //当前页面被滑动时调用
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    override fun initData() {
        // Opens on the salary page to match the first button's initial highlight.
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
    }
    
    /**
     * 用于接收startActivityForResult()方法启动的下一个Activity返回后传递来的数据，
     * 并接受回调后对相关参数进行赋值，主要用于ATSelectCityActivity
     * 及ATSelectItemActivity的启动及回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any code other than RESULT_OK leave every field unchanged.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCityCode && resultCode == Activity.RESULT_OK) {
            // The selected city arrives as a serialized CityBean under the key "CityBean".
            val cityBean: CityBean = data?.getSerializableExtra("CityBean") as CityBean
            // For a level below 8, the first two characters of the title are dropped. A
            // five-character title shows only its last three characters, and titles at level 8 or
            // above are shown whole.
            if (cityBean.level < 8) {
                cityText?.setText(cityBean.title.substring(2, cityBean.title.length))
            } else {
                cityText?.setText(cityBean.title)
            }
            //对各比例的文本框赋值
            etSocialInsuranceBase?.setText(cityBean.socialInsuranceBase)
            // Picking a city overwrites anything already typed into the base and the twelve rate
            // fields.
            etUnitPension?.setText(cityBean.unitPension)
            etPersonalTreatment?.setText(cityBean.personalTreatment)
            etUnitTreatment?.setText(cityBean.unitTreatment)
            etPersonalUnemployment?.setText(cityBean.personalUnemployment)
            etUnitUnemployment?.setText(cityBean.unitUnemployment)
            etPersonalInjury?.setText(cityBean.personalInjury)
            etUnitInjury?.setText(cityBean.unitInjury)
            etPersonalFertility?.setText(cityBean.personalFertility)
            etUnitFertility?.setText(cityBean.unitFertility)
            etPersonalProvidentFund?.setText(cityBean.personalProvidentFund)
            etUnitProvidentFund?.setText(cityBean.unitProvidentFund)
        } else if (requestCode == requestItemCode && resultCode == Activity.RESULT_OK) {
            // Both extras default to 0. With a count of 3 and a sum of 1500, the label reads
            // "3项(1500元)", and 1500 becomes the deduction amount for the next salary calculation.
            val count: Int? = data?.getIntExtra("count", 0)
            totalAmount = data?.getIntExtra("sum", 0)
            itemText?.setText(count.toString() + "项(" + totalAmount + "元)")
        }
    }

    /**
     * 初始化按钮组，对每个按钮取消背景及修改字体颜色
     */
    private fun resetTabButtons() {
        // Both buttons get white text and lose their background, so each caller only has to
        // restyle the selected one afterwards.
        requireView().findViewById<Button>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<Button>(R.id.tax_btn_two).setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<Button>(R.id.tax_btn_one).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.tax_btn_two).setBackgroundResource(0)
    }
}
