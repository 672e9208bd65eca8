/*
 * Content text plus an isComplete flag that callers can change later.
 */
package com.kc.battery.housekeeper.bean

class HKPhoneCpuScanBean(val content: String, var isComplete: Boolean)
