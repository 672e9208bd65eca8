/*
 * Declares the app's two Retrofit POST calls as suspend functions; each sends its argument as the
 * JSON body, and each reply is parsed into the HKBaseResponse envelope, with String data or an
 * HKUpdateBean.
 */
package com.kc.battery.housekeeper.apix

import com.kc.battery.housekeeper.bean.HKFeedbackBean
import com.kc.battery.housekeeper.bean.HKUpdateBean
import com.kc.battery.housekeeper.bean.HKUpdateRequest
import com.kc.battery.housekeeper.bean.base.HKBaseResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface HKApiService {
    @POST("feedback")
    suspend fun getFeedResult(@Body bean: HKFeedbackBean): HKBaseResponse<String>

    @POST("config")
    suspend fun getUpdate(@Body request: HKUpdateRequest): HKBaseResponse<HKUpdateBean>
}
