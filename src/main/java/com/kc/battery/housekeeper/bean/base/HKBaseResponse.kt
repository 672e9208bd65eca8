package com.kc.battery.housekeeper.bean.base

/**
 * The back end's envelope: code 200 means success, message explains any other code.
 */
class HKBaseResponse<T>(val code: Int, val message: String?, val data: T)
