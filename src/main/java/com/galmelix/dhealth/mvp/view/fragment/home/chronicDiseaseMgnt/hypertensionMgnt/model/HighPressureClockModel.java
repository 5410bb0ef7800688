/*
 * A ViewModel that holds punch-card state, a scheme id and lists of medicines, meals and sports,
 * each in a private MutableLiveData exposed read-only through its getter. punchCard1 reads the
 * current scheme id and builds a JSON body with interventionId and type "HMMedicine". It then
 * posts that body to addMedicinePunchCard through HealthDataManager.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galmelix.dhealth.network.api.HealthDataManager;
import com.google.gson.Gson;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class HighPressureClockModel extends ViewModel {

    /**
     * The mutable backing fields stay private. The getters below return them typed as LiveData, so
     * callers can observe the values but cannot post to them.
     */
    private final MutableLiveData<Boolean[]> _mHasPunchedArray = new MutableLiveData<>();
    private final MutableLiveData<String> _mSchemeId = new MutableLiveData<>();
    private final MutableLiveData<List<Medicine>> _mMedicineList = new MutableLiveData<>();
    private final MutableLiveData<List<Meal>> _mMealList = new MutableLiveData<>();
    private final MutableLiveData<List<Sport>> _mSportsList = new MutableLiveData<>();

    public final LiveData<Boolean[]> getHasPunchedArray() {
        return this._mHasPunchedArray;
    }

    public final LiveData<String> getSchemeId() {
        return this._mSchemeId;
    }

    public final LiveData<List<Medicine>> getMedicineList() {
        return this._mMedicineList;
    }

    public final LiveData<List<Meal>> getMealList() {
        return this._mMealList;
    }

    public final LiveData<List<Sport>> getSportsList() {
        return this._mSportsList;
    }

    public final void getHealthManageIntervention() {
    }

    public final void punchCard1() {
        HashMap map = new HashMap();
        Object schemeId = this._mSchemeId.getValue();
        Object interventionId;
        // When no scheme id has been set yet, an empty string is sent in its place, so
        // interventionId is always a string in the request.
        if(schemeId!=null){
            interventionId=schemeId;
        }else{
            interventionId="";
        }

        map.put("interventionId", interventionId);
        map.put("type", "HMMedicine");
        // A fresh Gson turns the two-entry map into the JSON text of the request body.
        String json = (new Gson()).toJson(map);
        // OkHttp labels the body application/json, so the service receives it as a JSON payload.
        RequestBody body = (RequestBody) RequestBody.create(MediaType.parse("application/json"), json);

        HealthDataManager.getService().addMedicinePunchCard(body).subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        _mHasPunchedArray.getValue();
                    }
                });
    }
}
