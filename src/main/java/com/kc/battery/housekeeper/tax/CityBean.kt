package com.kc.battery.housekeeper.tax

import java.io.Serializable

/**
 * A city from assets/tax_city.json: its social insurance base and the personal/unit rates in percent.
 */
class CityBean(
    val title: String,
    val level: Int,
    val socialInsuranceBase: String,
    val personalPension: String,
    val unitPension: String,
    val personalTreatment: String,
    val unitTreatment: String,
    val personalUnemployment: String,
    val unitUnemployment: String,
    val personalInjury: String,
    val unitInjury: String,
    val personalFertility: String,
    val unitFertility: String,
    val personalProvidentFund: String,
    val unitProvidentFund: String
) : Serializable
