/*
 * Sends feedback through the repository on the IO dispatcher and publishes the outcome to
 * feedbackResult: the returned data on success, or the exception message on error.
 */
package com.kc.battery.housekeeper.vm

import androidx.lifecycle.MutableLiveData
import com.kc.battery.housekeeper.bean.HKFeedbackBean
import com.kc.battery.housekeeper.bean.base.HKResultData
import com.kc.battery.housekeeper.repository.HKFeedbackRepository
import com.kc.battery.housekeeper.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class HKFeedbackViewModel(private val feedbackRepository: HKFeedbackRepository) : BaseViewModel() {

    /**
     * Carries both success data and error messages, so observers can't tell them apart by type; an
     * error whose exception has no message posts null.
     */
    val feedbackResult = MutableLiveData<String>()

    fun submitFeedback(bean: HKFeedbackBean): Job = launch {
        // Setting value needs the main thread, so this relies on launch resuming there after
        // withContext returns.
        when (val result = withContext(Dispatchers.IO) { feedbackRepository.feedback(bean)}) {
            is HKResultData.Success -> {
                feedbackResult.value = result.data
            }
            is HKResultData.Error -> feedbackResult.value = result.exception.message
        }
    }
}
