package com.kc.battery.housekeeper.bean

/**
 * configValue is the JSON of an HKUpdateInfoBean.
 */
class HKUpdateBean(val status: Int, val configValue: String?)
