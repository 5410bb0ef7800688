/*
 * Forwards check uploads and birth-date saves to DeviceServiceManager, and for uploads maps
 * ObserverImp's start, success, error and after callbacks onto the attached UploadChekItemView.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import java.util.List;

public class UploadChekPresenter extends BaseEhealthPresenter<UploadChekItemView> {
    /**
     * The tag goes to ObserverImp, and uploadCheck always gets 1 as its last argument; each
     * callback calls getView() again instead of keeping a view reference.
     */
    public void uploadCheck(Object tag, String cusId, String macAddress, String uploadData){
        DeviceServiceManager.getInstance().uploadCheck(cusId,macAddress,uploadData,1)
                .subscribe(new ObserverImp<List<String>>(tag) {
                    @Override
                    protected void onStart() {
                        getView().showLoading();
                    }

                    @Override
                    protected void onSuccess(List<String> para) {
                        getView().getResult(para);

                    }

                    @Override
                    protected void onError(String msg) {
                        // On failure the error path hides loading itself instead of relying on
                        // onAfter.
                        getView().getFailure(msg);
                        getView().hideLoading();
                    }

                    @Override
                    protected void onAfter() {
                        getView().hideLoading();

                    }
                });

    }
    public void saveCusBirth(Object tag, String cusId, String cusBirth){
        DeviceServiceManager.getInstance().saveCurBirth(cusId,cusBirth)
                .subscribe(new ObserverImp<String>(tag) {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String para) {

                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onAfter() {

                    }
                });
    }

}
