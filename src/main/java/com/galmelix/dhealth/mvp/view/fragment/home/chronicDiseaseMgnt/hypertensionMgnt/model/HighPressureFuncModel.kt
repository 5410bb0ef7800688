/*
 * ViewModel that holds a manage id and a disease type in private MutableLiveData and exposes them
 * as read-only LiveData, so only its setters change them. Both stay unset until their setter is
 * first called.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HighPressureFuncModel : ViewModel() {
    private val _mManageId = MutableLiveData<String>()
    private val _mDiseaseType = MutableLiveData<String>()

    val manageId: LiveData<String>
        get() = _mManageId

    fun setManageId(_manageId: String){
        // Assigning value only works on the main thread, because LiveData's setValue enforces
        // this.
        _mManageId.value=_manageId
    }


    val diseaseType: LiveData<String>
        get() = _mDiseaseType

    fun setDiseaseType(diseaseType: String){
        _mDiseaseType.value=diseaseType
    }
}
