/*
 * Fetches update data from the repository on the IO dispatcher inside the view model's scope, then
 * publishes the result back on the main thread. Only a Success result's data is published. The
 * returned Job lets callers wait for the request to finish.
 */
package com.kc.battery.housekeeper.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.kc.battery.housekeeper.bean.HKUpdateBean
import com.kc.battery.housekeeper.bean.HKUpdateRequest
import com.kc.battery.housekeeper.bean.base.HKResultData
import com.kc.battery.housekeeper.repository.HKMainRepository
import com.kc.battery.housekeeper.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class HKMainViewModel(private val mainRepository: HKMainRepository) : BaseViewModel() {

    private val updateData = MutableLiveData<HKUpdateBean>()

    fun updateLiveData(): LiveData<HKUpdateBean> = updateData

    fun requestUpdate(request: HKUpdateRequest): Job = launch {
        val result = withContext(Dispatchers.IO) { mainRepository.getUpdate(request) }
        // Any result that is not a Success is dropped, so observers see no change and the last
        // value stays.
        if (result is HKResultData.Success) updateData.value = result.data
    }
}
