package com.kc.battery.housekeeper.apix

import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.app.HKMyApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * type names the caller's back end; this app has one, whose address is the base_url setting.
 */
class HKRetrofitClient(private val type: Int) {
    val service: HKApiService = Retrofit.Builder()
        .baseUrl(HKMyApplication.getContext().getString(R.string.base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(HKApiService::class.java)
}
