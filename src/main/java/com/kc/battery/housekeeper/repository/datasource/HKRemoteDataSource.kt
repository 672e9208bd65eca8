/*
 * Sends feedback and fetches update status from a remote service, turning each response into an
 * HKResultData. Each public suspend function hands its private worker to safeApiCall, and the
 * worker builds a new HKRetrofitClient(2) for each call.
 */
package com.kc.battery.housekeeper.repository.datasource

import com.kc.battery.housekeeper.apix.HKRetrofitClient
import com.kc.battery.housekeeper.bean.HKFeedbackBean
import com.kc.battery.housekeeper.bean.HKUpdateBean
import com.kc.battery.housekeeper.bean.HKUpdateRequest
import com.kc.battery.housekeeper.bean.base.HKResultData
import com.kc.battery.housekeeper.util.safeApiCall
import java.io.IOException

class HKRemoteDataSource {
    suspend fun feedback(bean: HKFeedbackBean): HKResultData<String> =  safeApiCall { requestFeedback(bean) }

    private suspend fun requestFeedback(bean: HKFeedbackBean): HKResultData<String> {
        val result = HKRetrofitClient(2).service.getFeedResult(bean)
        // Only code 200 counts as success; any other code becomes an Error wrapping an IOException
        // whose text ends with the server's message.
        return if (result.code == 200) {
            HKResultData.Success(result.data)
        } else {
            HKResultData.Error(IOException("Failed to get feedback" + result.message))
        }
    }

    suspend fun getUpdateStatus(request: HKUpdateRequest): HKResultData<HKUpdateBean> {
        return safeApiCall { updateStatus(request) }
    }

    private suspend fun updateStatus( request: HKUpdateRequest): HKResultData<HKUpdateBean> {
        val result = HKRetrofitClient(2).service.getUpdate(request)
        // Same rule as requestFeedback: only 200 yields Success with result.data.
        return if (result.code == 200) {
            HKResultData.Success(result.data)
        } else {
            HKResultData.Error(IOException("Failed to a" + result.message))
        }
    }
}
