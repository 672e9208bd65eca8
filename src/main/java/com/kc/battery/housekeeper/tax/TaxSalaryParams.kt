package com.kc.battery.housekeeper.tax

import java.io.Serializable

/**
 * The salary form's inputs; salary and rates (percent) as typed.
 */
class TaxSalaryParams(
    val city: String,
    val salary: String,
    val deductionSum: Int,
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
