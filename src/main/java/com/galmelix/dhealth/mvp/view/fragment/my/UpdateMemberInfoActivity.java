/*
 * Lets the signed-in user edit their basic profile (avatar, name, birthday, gender, height) and
 * shows whether each of five medical-history sections is complete. initView wires the views and
 * listeners, then starts two independent requests: one fills the form from the server profile, the
 * other sets the five status labels. Edits live in the views plus the gender and
 * selectedImagePaths fields until Save: height is validated, the avatar is uploaded, and then
 * saveMemberInfo posts the form as JSON, re-reads the profile into the cached user, broadcasts a
 * refresh event and closes. Name and history edits happen in other screens and reach this one
 * through bus events handled in onLoginOutMessage.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.DateUtils2;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HistoryDatabean;
import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.History_Disease_Activity;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.ImageUploader;
import com.galmelix.dhealth.utils.Listener;
import com.galmelix.dhealth.utils.RegionNumberEditText;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.widget.dialog.DialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateMemberInfoActivity extends BaseMvpActivity implements View.OnClickListener {

    private ImageView headImage;
    private RelativeLayout nameLayout, birthdayLayout, sexLayout, familyHistoryLayout, diseasesHistoryLayout, allergicHistoryLayout,
            medicationHistoryLayout, operationHistoryLayout;
    private TextView nameText, birthdayText, sexText, familyHistoryStatus, diseasesHistoryStatus, allergicHistoryStatus,
            medicationHistoryStatus, operationHistoryStatus;
    private RegionNumberEditText heightEdit;
    /**
     * Paths returned by the image picker in onActivityResult. It stays null until the user picks
     * an image, and only its first element is previewed.
     */
    private ArrayList<String> selectedImagePaths;
    private TextView titleView, saveButton;
    /**
     * Labels for the gender dialog. Index 0 maps to code "0" and index 1 to code "1", the same
     * codes loadUserInfo reads, so the order of the two adds in initView matters.
     */
    private List<String> genderOptions = new ArrayList<>();
    private UserInfoData userInfo;

    /**
     * Gender code sent on save. It is seeded from the server profile and overwritten whenever the
     * user picks from the dialog.
     */
    private String gender;
    /**
     * Copies of the server values made in loadUserInfo. Saving does not read these; it reads the
     * name and birthday text views instead.
     */
    private String avatarUrl;
    private String userName;
    private String birthDate;
    /**
     * Latest completion flags for the five history sections, refreshed on every loadHistoryStatus
     * call.
     */
    private HistoryDatabean historyData;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_update_member_info;
    }

    /**
     * No presenter is used; every network call in this screen is issued directly from the
     * activity.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Binds the views, attaches this activity as the click handler for every editable row, then
     * starts both loads. The two requests run asynchronously, so either may finish first.
     */
    @Override
    public void initView() {
        AppUtils.setStatusBarLightMode(this);
        saveButton = findViewById(R.id.member_save);
        titleView = findViewById(R.id.tv_title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView.setText("基本信息");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headImage = findViewById(R.id.member_head);
        nameLayout = findViewById(R.id.member_name);
        birthdayLayout = findViewById(R.id.member_birthday);
        sexLayout = findViewById(R.id.member_sex);

        nameText = findViewById(R.id.member_name_tv);
        birthdayText = findViewById(R.id.member_birthday_tv);
        sexText = findViewById(R.id.member_sex_tv);
        heightEdit = findViewById(R.id.member_height_tv);
        heightEdit.setRegion(240, 30);
        heightEdit.setTextWatcher();

        familyHistoryLayout = findViewById(R.id.rl_family_history);
        familyHistoryLayout.setOnClickListener(this);
        familyHistoryStatus = findViewById(R.id.tv_family_history_status);
        diseasesHistoryLayout = findViewById(R.id.rl_diseases_history);
        diseasesHistoryLayout.setOnClickListener(this);
        diseasesHistoryStatus = findViewById(R.id.tv_diseases_history_status);
        allergicHistoryLayout = findViewById(R.id.rl_allergic_history);
        allergicHistoryLayout.setOnClickListener(this);
        allergicHistoryStatus = findViewById(R.id.tv_allergic_history_status);
        medicationHistoryLayout = findViewById(R.id.rl_medication_history);
        medicationHistoryLayout.setOnClickListener(this);
        medicationHistoryStatus = findViewById(R.id.tv_medication_history_status);
        operationHistoryLayout = findViewById(R.id.rl_operation_history);
        operationHistoryLayout.setOnClickListener(this);
        operationHistoryStatus = findViewById(R.id.tv_operation_history_status);
        // Order matters: position 0 must be male and 1 female to match the gender codes used in
        // the dialog callback.
        genderOptions.add("男");
        genderOptions.add("女");

        headImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);

        loadHistoryStatus();
        loadUserInfo();

    }

    /**
     * Fetches the current profile and copies it into the fields and views. The avatar falls back
     * to a gender placeholder when empty, and the gender label is derived from the code.
     */
    private void loadUserInfo() {
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://api.example/");
        mIdeaApiService.getUserInfo().compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<UserInfoData>>() {
                    @Override
                    public void onSuccess(BasicResponse<UserInfoData> result) {
                        userInfo = result.getData();
                        avatarUrl = userInfo.getAvatar();
                        userName = userInfo.getName();
                        birthDate = userInfo.getBirth();
                        gender = userInfo.getGender();
                        if (avatarUrl != null && !TextUtils.isEmpty(avatarUrl)) {
                            ImageLoader2.load(headImage, avatarUrl);
                        } else {
                            // Placeholder choice: only code "0" gets the male image; "1", null or
                            // any other value gets the female image.
                            if ("0".equals(userInfo.getGender())) {
                                headImage.setImageResource(R.drawable.img_male_normal);
                            } else {
                                headImage.setImageResource(R.drawable.img_femal_normal);
                            }
                        }
                        nameText.setText(userName);
                        birthdayText.setText(birthDate);
                        // Height is shown as returned. It is only validated later, when Save is
                        // pressed.
                        heightEdit.setText(userInfo.getHeight());
                        // The null guard is needed because switching on a null String throws
                        // NullPointerException. A null or unknown code shows the male label, but
                        // the gender field itself keeps the raw value.
                        switch (gender == null ? "" : gender) {
                            case "0":
                                sexText.setText("男");
                                break;
                            case "1":
                                sexText.setText("女");
                                break;
                            default:
                                sexText.setText("男");
                                break;
                        }
                    }
                });
    }


    /**
     * One handler for all clickable rows, dispatched by view id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.member_head:
                openImageSelector();
                break;
            case R.id.member_name:
                // Name editing happens in another activity that receives the current text. This
                // label changes later only when a "refreshName" event arrives.
                Intent intent = new Intent(this, InputNameActivity.class);
                intent.putExtra("name", nameText.getText().toString());
                startActivity(intent);
                break;
            case R.id.member_birthday:
                // Birthday picker. Only the year parts of the chosen date and today are compared
                // before the date is accepted into the label.
                TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
                        String todayTime = df.format(new Date());// new Date()为获取当前系统时间
                        String selectedTime = df.format(date);

                        // Both strings are "yyyy-MM-dd", so the first four characters are the
                        // year. If today is in year Y, any date in Y or later shows the toast and
                        // is discarded. A date in Y-1 is accepted even if it is under a year ago.
                        String tTime = todayTime.substring(0, 4);
                        int ttime = Integer.valueOf(tTime);
                        String sTime = selectedTime.substring(0, 4);
                        int stime = Integer.valueOf(sTime);
                        if (stime > ttime || stime == ttime) {
                            ToastUtils.show("您的年龄需要在1岁以上,120岁以下，我们才能更好的为您服务");
                        } else {
                            // Only the label is updated; saveMemberInfo later reads the birthday
                            // from this text.
                            birthdayText.setText(DateUtils2.formatDate(date));
                        }

                    }
                }).build();
                pvTime.show();
                break;
            case R.id.member_sex:

                new DialogBuilder(mContext, 4)
                        .setTitle("性别")
                        .setItems(genderOptions, position -> {
                            // Positions other than 0 or 1 leave the gender code unchanged, yet the
                            // label is still set from the list at that position.
                            switch (position) {
                                case 0:
                                    gender = "0";
                                    break;
                                case 1:
                                    gender = "1";
                                    break;
                                default:
                                    break;
                            }
                            sexText.setText(genderOptions.get(position));
                        }).setCancelText("取消").show();

                break;
            case R.id.member_save:
                // Save is blocked unless the height is non-blank and strictly between 100 and 240.
                if (!TextUtils.isEmpty(heightEdit.getText().toString().trim())) {
                    String height = heightEdit.getText().toString().trim();
                    // Non-numeric or longer input becomes 0 and is rejected. For example, "175"
                    // parses to 175 and passes, while "1.75" or "1750" fail the regex, become 0
                    // and show the toast.
                    int he = height.matches("\\d{1,3}") ? Integer.valueOf(height) : 0;
                    if (he <= 100 || he >= 240) {
                        ToastUtils.show("请输入合理身高");
                        return;
                    }
                } else {
                    ToastUtils.show("请输入身高");
                    return;
                }
                // The loading indicator is dismissed either on upload error or in saveMemberInfo's
                // onFinish.
                showLoading();
                // Uploads the picked image; the single resulting URL is handed to saveMemberInfo.
                ImageUploader.uploadImages(this, "img", "dhealth", selectedImagePaths, new Listener() {
                    @Override
                    public void onResults(List<String> finalUrlList) {

                    }

                    @Override
                    public void onResult(String finalUrl) {
                        saveMemberInfo(finalUrl);
                    }

                    @Override
                    public void onError(String message) {
                        // The callback may arrive off the main thread, so the dismissal is posted
                        // to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                });


                break;
            // All five history rows open the same activity. Each passes a code HISTORY01 to
            // HISTORY05 that matches the five flags read in loadHistoryStatus.
            case R.id.rl_family_history:
                Intent intenthistory = new Intent(this, History_Disease_Activity.class);
                intenthistory.putExtra("code", "HISTORY01");
                startActivity(intenthistory);
                break;
            case R.id.rl_diseases_history:
                Intent intenthistory1 = new Intent(this, History_Disease_Activity.class);
                intenthistory1.putExtra("code", "HISTORY02");
                startActivity(intenthistory1);
                break;
            case R.id.rl_allergic_history:
                Intent intenthistory2 = new Intent(this, History_Disease_Activity.class);
                intenthistory2.putExtra("code", "HISTORY03");
                startActivity(intenthistory2);
                break;
            case R.id.rl_medication_history:
                Intent intenthistory3 = new Intent(this, History_Disease_Activity.class);
                intenthistory3.putExtra("code", "HISTORY04");
                startActivity(intenthistory3);
                break;
            case R.id.rl_operation_history:
                Intent intenthistory4 = new Intent(this, History_Disease_Activity.class);
                intenthistory4.putExtra("code", "HISTORY05");
                startActivity(intenthistory4);
                break;

        }
    }


    /**
     * Builds the profile form from the current views and fields and posts it. On success it
     * fetches the stored profile, syncs the locally cached user from it, notifies listeners with
     * "refreshHeadImage" and closes the screen.
     */
    private void saveMemberInfo(String headUrl) {
        HashMap<String, Object> map = new HashMap<>();
        // Birthday and name come from the labels, so edits made through the picker or the name
        // screen are included without separate fields.
        map.put("birth", birthdayText.getText().toString());
        map.put("gender", gender);
        map.put("source", "0");
        map.put("height", heightEdit.getText().toString().trim());
        // The avatar key is left out of the map entirely when the upload produced no URL, so the
        // request carries no avatar value.
        if (!TextUtils.isEmpty(headUrl)) {
            map.put("avatar", headUrl);
        }
        map.put("name", nameText.getText().toString());

        // The map is serialized with Gson and sent as an application/json body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(map));
        // The request is tied to this activity's lifecycle through bindToActivity.
        HealthDataManager.getApiService().addUserInfo(body).compose(RxLifecycleUtils.bindToActivity(this)).subscribe(new DefaultObserver<BasicResponse>() {


            @Override
            public void onSuccess(BasicResponse result) {

                // The profile is re-read after saving so the cached user reflects what the server
                // stored, not what was typed.
                HealthDataManager.getApiService().getUserInfoDetail().compose(RxLifecycleUtils.applySchedulers())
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
                            public void onSuccess(BasicResponse<UserInfoData> result) {
                                ToastUtils.showResource(R.string.commit_sucess);
                                UserInfoData userInfoData = result.getData();
                                // The cached user is updated field by field and persisted. Weight
                                // is also copied even though this screen never edits it.
                                User user = UserManager.getUser();
                                user.setBirth(userInfoData.getBirth());
                                user.setHeight(userInfoData.getHeight());
                                user.setWeight(userInfoData.getWeight());
                                user.setGender(userInfoData.getGender());
                                user.setAvatar(userInfoData.getAvatar());
                                user.setName(userInfoData.getName());
                                UserManager.saveUser(user);
                                // Other screens listening for this event can refresh. finish()
                                // runs only after the profile re-read succeeds.
                                EventBusUtils.post(new Event("refreshHeadImage"));
                                finish();
                            }
                        });

            }

            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
                dismissLoading();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择图片
        if (requestCode == 255 && data != null) {
            selectedImagePaths = data.getStringArrayListExtra("select_result");
            boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
            Log.d("ImageSelector", "是否是拍照图片：" + isCameraImage);
            // The picker is configured for a single image, so the first path is the chosen one. It
            // is only previewed here; the upload happens on Save.
            String image = selectedImagePaths.get(0);
            ImageLoader2.load(headImage, image);
        }
    }

    /**
     * Bus handler for events from the name and history screens. It runs on the main thread, so it
     * can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(Event event) {
        switch (event.getAction()) {
            // The event payload is shown through toString(), so it is expected to be the new name.
            case "refreshName":
                nameText.setText(event.getData().toString());
                break;
            case "event_disease_status":
                // A history screen changed something, so all five status labels are reloaded from
                // the server.
                loadHistoryStatus();
                break;

        }
    }

    /**
     * Requests camera and storage permissions, then opens a single-image picker with cropping,
     * camera and preview enabled. The result returns through onActivityResult.
     */
    private void openImageSelector() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((io.reactivex.functions.Consumer<Boolean>) granted -> {
                    // The callback receives a single combined result; if any permission is
                    // refused, nothing opens and no message is shown.
                    if (granted) {
                        com.donkingliang.imageselector.utils.ImageSelector.ImageSelectorBuilder builder = com.donkingliang.imageselector.utils.ImageSelector.builder();
                        builder.setCrop(true);
                        builder.useCamera(true);
                        builder.setSingle(true);
                        builder.canPreview(true);
                        // 255: 图片选择请求码，与 onActivityResult 对应
                        builder.start(UpdateMemberInfoActivity.this, 255);
                    }
                });
    }

    /**
     * Fetches the five history completion flags and colours each status label. The request is
     * bound to the lifecycle and rerun whenever "event_disease_status" arrives.
     */
    private void loadHistoryStatus() {
        HealthDataManager.getApiService().getMedicalHistoryStatus().compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<HistoryDatabean>>() {
            @Override
            public void onSuccess(BasicResponse<HistoryDatabean> result) {
                historyData = result.getData();
                // Only the exact string "0" means incomplete (未完善). Any other value, including
                // null, shows completed (已完善) in the other colour. The same rule repeats for each
                // of the five sections.
                if ("0".equals(historyData.getHISTORY01())) {
                    familyHistoryStatus.setText("未完善");
                    familyHistoryStatus.setTextColor(getResources().getColor(R.color.light_blue_body));
                } else {
                    familyHistoryStatus.setText("已完善");
                    familyHistoryStatus.setTextColor(getResources().getColor(R.color.history_wansahn));
                }
                if ("0".equals(historyData.getHISTORY02())) {
                    diseasesHistoryStatus.setText("未完善");
                    diseasesHistoryStatus.setTextColor(getResources().getColor(R.color.light_blue_body));
                } else {
                    diseasesHistoryStatus.setText("已完善");
                    diseasesHistoryStatus.setTextColor(getResources().getColor(R.color.history_wansahn));
                }
                if ("0".equals(historyData.getHISTORY03())) {
                    allergicHistoryStatus.setText("未完善");
                    allergicHistoryStatus.setTextColor(getResources().getColor(R.color.light_blue_body));
                } else {
                    allergicHistoryStatus.setText("已完善");
                    allergicHistoryStatus.setTextColor(getResources().getColor(R.color.history_wansahn));
                }
                if ("0".equals(historyData.getHISTORY04())) {
                    medicationHistoryStatus.setText("未完善");
                    medicationHistoryStatus.setTextColor(getResources().getColor(R.color.light_blue_body));
                } else {
                    medicationHistoryStatus.setText("已完善");
                    medicationHistoryStatus.setTextColor(getResources().getColor(R.color.history_wansahn));
                }
                if ("0".equals(historyData.getHISTORY05())) {
                    operationHistoryStatus.setText("未完善");
                    operationHistoryStatus.setTextColor(getResources().getColor(R.color.light_blue_body));
                } else {
                    operationHistoryStatus.setText("已完善");
                    operationHistoryStatus.setTextColor(getResources().getColor(R.color.history_wansahn));
                }
            }
        });

    }
}
