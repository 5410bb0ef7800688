/*
 * Runs the password login chain that PwdLoginFragment starts on its own thread. It requests the
 * server's RSA public key and encrypts the fragment's password text with it. It then adds the
 * cipher text and mode to the shared request map, posts the map as JSON to loginByPassword, and
 * delivers the result on the main thread to PwdLoginObserver.
 */
package com.galmelix.dhealth.mvp.view.fragment.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.vellanor.common.utils.RsaUtils;

import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

class PwdLoginTask implements Runnable{
    final PwdLoginFragment fragment;
    /**
     * Filled by the fragment with sys and phone; run then adds pc and encryptMode to the same map.
     */
    final HashMap params;
    final String phone;

    PwdLoginTask(PwdLoginFragment fragment, HashMap params, String phone) {
        this.fragment = fragment;
        this.params = params;
        this.phone = phone;
    }

    // Fetches the RSA key, encrypts the password with it and logs in
    @Override
    public void run() {
        LoginHelper.getAuthService().getRsaPublicKey()
                .flatMap(stringBasicResponse -> {
                    // The password is read when the key response arrives, not at tap time, so
                    // edits made in between are what gets sent.
                    String mRsaPwd = RsaUtils.encrypt(fragment.passwordInput.getText().toString(),
                            (String) stringBasicResponse.getData());
                    params.put("pc", mRsaPwd);
                    params.put("encryptMode", "RSA");
                    String json = new Gson().toJson(params);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                    return HealthDataManager.getService().loginByPassword(requestBody);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PwdLoginObserver(this));

    }
}
