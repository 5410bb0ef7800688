/*
 * Lets the user edit their display name, with the current name passed in through the intent.
 * Saving posts the name to the server, then reloads the profile so the cached user takes the
 * server's copy. Listeners get a refreshName event carrying the typed text. The screen closes only
 * after both requests succeed. An empty field is rejected with a toast before any request is made.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.mvp.view.fragment.my.password.PasswordHelper;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class InputNameActivity extends BaseMvpActivity {

    private EditText nameEdit;
    private TextView saveButton;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.input_name_fragment;
    }

    @Override
    protected void initView() {
        PasswordHelper.setStatusBarColor2(getResources().getColor(R.color.bg_white), this);
        // Fills the field from the intent's name extra, which is null when the extra is absent.
        String name =getIntent().getStringExtra("name");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("修改名称");
        //添加toolbar
        setSupportActionBar(toolbar);
        nameEdit = (EditText) findViewById(R.id.edt_name);
        saveButton = (TextView) findViewById(R.id.btn_save);


        nameEdit.setText(name);
        toolbar.setNavigationOnClickListener(view -> finish());
        saveButton.setOnClickListener(view -> {
            saveName();
        });
    }

    private void saveName() {

        HashMap<String, Object> hashMap = new HashMap<>();

        // TextUtils.isEmpty checks only the length, so a name made of spaces passes and is sent as
        // typed.
        if (!TextUtils.isEmpty(nameEdit.getText().toString())){

            // Only the name key is sent; e.g. typing Li gives the body {"name":"Li"}.
            hashMap.put("name", nameEdit.getText().toString());
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json"),
                    new Gson().toJson(hashMap)
            );
            // Bound to this activity's lifecycle through RxLifecycleUtils, as is the reload below.
            HealthDataManager.getService().addUserInfo(body).compose(RxLifecycleUtils.bindToActivity(this)).subscribe(new DefaultObserver<BasicResponse>() {
                @Override
                public void onSuccess(BasicResponse basicResponse) {
                    // The reload runs only after the save succeeds, so a failed save leaves the
                    // cached user unchanged and the screen open.
                    HealthDataManager.getService().getUserInfoDetail()
                            .compose(RxLifecycleUtils.applySchedulers())
                            .compose(RxLifecycleUtils.bindToActivity(InputNameActivity.this))
                            .subscribe(new DefaultObserver<BasicResponse<UserInfoData>>() {
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }

                                @Override
                                public void onFail(String msg) {
                                    super.onFail(msg);
                                }

                                @Override
                                public void onSuccess(BasicResponse<UserInfoData> basicResponse) {
                                    ToastUtils.showRes(R.string.commit_sucess);
                                    // 存储用户信息
                                    UserInfoData userInfo = basicResponse.getData();
                                    User user = UserManager.getUser();
                                    // Only the name is copied into the cached user. The event
                                    // below carries the field's text rather than the server's
                                    // value, so the two match only when the server keeps the name
                                    // unchanged.
                                    user.setName(userInfo.getName());
                                    UserManager.saveUser(user);
                                    EventBusUtils.sendEvent(new Event("refreshName", nameEdit.getText().toString()));
                                    finish();
                                }
                            });
                }

                @Override
                public void onFinish(Throwable throwable) {
                    super.onFinish(throwable);
                    dismissLoading();
                }
            });

        }else{
            ToastUtils.show("姓名不能为空");

        }


    }
}
