/*
 * Parses the city array from the asset file with Gson each time initData runs and lists only the
 * titles. The adapter keeps the array's order, so a row position is also an index into cities, and
 * cities[position] is the tapped city.
 */
package com.kc.battery.housekeeper.tax

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.gson.Gson
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseActivity

/**
 * City picker: a tap returns the city's CityBean under "CityBean".
 */
class ATSelectCityActivity : HKBaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_select_city

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        val cities = Gson().fromJson(assets.open("tax_city.json").reader(), Array<CityBean>::class.java)
        val listView = findViewById<ListView>(R.id.lv_city)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, cities.map { it.title })
        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("CityBean", cities[position]))
            finish()
        }
    }
}
