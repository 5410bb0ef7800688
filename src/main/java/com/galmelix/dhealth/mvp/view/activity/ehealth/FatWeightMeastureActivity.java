/*
 * Runs one body-fat scale measurement screen. On create it starts the scale SDK. It reads height,
 * waist and hip from encrypted prefs, then either builds 14 indicator rows or opens a dialog
 * asking the user to complete their profile. Each onResume connects to the scale at the address
 * passed in the intent, and onPause disconnects. When a reading arrives, onReceivedData keeps key
 * values in fields, derives lean mass, muscle mass and waist-hip ratio, copies the values into the
 * rows by name and uploads them. getResult later fills each row's analysis text by position, using
 * the fields that onReceivedData left behind.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d.a.b.HealthCheckEvaluator;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AgeUtils;
import com.galmelix.dhealth.utils.EncryptedPrefs;
import com.kitnew.ble.QNBleDevice;
import com.kitnew.ble.QNItemData;
import com.kitnew.ble.QNUser;
import com.kitnew.ble.QNData;
import com.kitnew.ble.QNResultCallback;
import com.kitnew.ble.QNScaleItemData;
import com.vellanor.common.bean.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the QNBleCallback handed to connectDevice, so the scale's events arrive in the on*
 * methods. It is also the view of UploadChekPresenter, whose results arrive in getResult and
 * getFailure.
 */
public class FatWeightMeastureActivity extends BaseEhealthyActivity<com.galmelix.dhealth.mvp.view.activity.ehealth.UploadChekItemView, com.galmelix.dhealth.mvp.view.activity.ehealth.UploadChekPresenter> implements
        UploadChekItemView, com.kitnew.ble.QNBleCallback {
    private static final String TAG = "FatWeightMeasture";
    /**
     * 体脂秤的appId
     */
    private String FAT_WEIGHT_APP_KEY = "YOUR_FAT_WEIGHT_APP_KEY";
    /**
     * 称的API
     */
    com.kitnew.ble.QNBleApi bleApi;

    String height = "";
    String ytb = "";//腰臀比
    //年龄
    private int mAge;
    /**
     * Fixed at 2 in the code shown. It is passed to the scale user and to every evaluator call in
     * getResult.
     */
    int gender = 2;
    /**
     * mData and mData1 are parallel arrays of 15 entries: index i gives a row's name and unit, and
     * init pairs them with type code i + 2.
     */
    String[] mData = {"体型", "体年龄", "体重", "BMI", "体脂率", "体水分", "基础代谢量", "皮下脂肪率", "内脏脂肪等级", "骨骼肌率", "骨量", "蛋白质", "去脂体重", "肌肉量", "腰臀比"};
    String[] mData1 = {"", "", "kg", "kg/m^2", "%", "%", "", "%", "%", "%", "%", "%", "kg", "kg", ""};
    /**
     * Stays null unless initData built the rows. onResume and onPause treat null as "profile
     * incomplete, do not touch the scale".
     */
    private List<QNItemDataNewBean> mList;
    /**
     * These fields hold values from the latest reading. A type missing from a later reading keeps
     * the earlier value, and before any reading they are 0. getResult reads weight only
     * indirectly, through yztz, bmi and tzl.
     */
    float weight = 0.0f;//体重
    float tzl = 0.0f;//体脂率
    float tsf = 0.0f;//体水分
    float dbz = 0.0f;//蛋白质
    float bmi = 0.0f;//bmi
    float yztz = 0.0f;//瘦体重
    private String mDeviceAddress;
    private String userId;

    TextView nameTv;
    TextView valueTv;
    TextView tvJudge;
    RecyclerView recyclerView;
    IndicatorAdapter indicatorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23. It draws dark status icons so they
        // stay visible on the white bar set next.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
        }
        super.onCreate(savedInstanceState);

        // The SDK result is only logged. The connect in onResume does not wait for it.
        com.kitnew.ble.QNApiManager.getApi(this).initSDK(FAT_WEIGHT_APP_KEY, true, new QNResultCallback() {
            @Override
            public void onCompete(int i) {
                Log.d(TAG, "onCompete: i=" + i);
                switch (i) {
                    case 0:
                        Log.d(TAG, "onCompete: 执行成功");
                        break;
                    case 1:
                        Log.d(TAG, "onCompete: APPID无效");
                        break;
                    case 2:
                        Log.d(TAG, "onCompete: 网络没开");
                        break;
                    case 3:
                        Log.d(TAG, "onCompete: 网络超时");
                        break;
                    case 4:
                        Log.d(TAG, "onCompete: 没有底功耗蓝牙");
                        break;
                    case 5:
                        Log.d(TAG, "onCompete: 蓝牙错误");
                        break;
                    case 6:
                        Log.d(TAG, "onCompete: 蓝牙版本太低");
                        break;
                    case 7:
                        Log.d(TAG, "onCompete: 蓝牙未开启");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_auto_fat_weight;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        if (event.getAction().equals("event_devcie_result_data")) {
            String mac = (String) event.getData();
        }
    }


    @Override
    protected void initView() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded in
        // case initView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        nameTv = findViewById(R.id.nameTv);
        valueTv = findViewById(R.id.valueTv);
        tvJudge = findViewById(R.id.tv_judge);
        recyclerView = findViewById(R.id.recyclerView);
        // Requires the launching intent to carry extras with "device_address"; getExtras() returns
        // null when there are none.
        mDeviceAddress = getIntent().getExtras().getString("device_address");
        Log.d(TAG, "onCreate: mDeviceAddress" + mDeviceAddress);
        // initData runs before bleApi and userId are set. It uses neither, and both are ready
        // before onResume connects.
        initData();
        bleApi = com.kitnew.ble.QNApiManager.getApi(this);
        nameTv.setText("体重");

        userId = EncryptedPrefs.getDecrypted(this, "tz_info", "userId", "");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FatWeightMeastureActivity.this.finish();
            }
        });
    }

    void initData() {
        height = EncryptedPrefs.getDecrypted(this, "tz_info", "height", "");
        String waist = EncryptedPrefs.getDecrypted(this, "tz_info", "waist", "");
        String hipline = EncryptedPrefs.getDecrypted(this, "tz_info", "hipline", "");
        // Example: waist "80" and hip "100" give 0.8, stored as "0.8". If either value is empty,
        // ytb is "" and the dialog is shown below.
        if (TextUtils.isEmpty(waist) || TextUtils.isEmpty(hipline)) {
            ytb = "";
        } else {
            Float w = Float.valueOf(waist);
            Float h = Float.valueOf(hipline);
            Float whr = w / h;
            ytb = whr + "";
        }

        EncryptedPrefs.getDecrypted(this, "tz_info", "birthday", "");
        try {
            // If getAge throws, the catch skips both the dialog and the rows. mList then stays
            // null and no connection is ever made.
            mAge = AgeUtils.getAge(UserManager.getUser().getBirth());
            //如果有一项为空 弹出填写信息的对话框
            if (TextUtils.isEmpty(height) || TextUtils.isEmpty(ytb)) {
                dialog();
            } else {
                mList = new ArrayList<>();
                init(mList);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                // The adapter keeps this same list, so later edits to mList reach the screen
                // through setQnData.
                indicatorAdapter = new IndicatorAdapter(this, mList);
                recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                recyclerView.setAdapter(indicatorAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
        // The dialog is shown before its window is sized and given the custom layout, because
        // setContentView on the window then replaces the alert's own content.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams s = new WindowManager.LayoutParams();
        // Width is 75 % and height 80 % of the same first value returned by getScreenInfo.
        s.width = (int) (SecureUtil.getScreenInfo(this)[0] * 0.75); // 宽度
        s.height = (int) (SecureUtil.getScreenInfo(this)[0] * 0.8);       // 高度
        s.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        s.dimAmount = 0.6f;
        window.setAttributes(s);

        View view = View.inflate(getApplicationContext(), R.layout.layout_height_and_waister, null);
        window.setContentView(view);

        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvExit = view.findViewById(R.id.tv_exit);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm opens BaseIndexActivity and closes this screen; exit only closes it.
                Intent intent = new Intent(FatWeightMeastureActivity.this, BaseIndexActivity.class);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FatWeightMeastureActivity.this.finish();
                dialog.dismiss();
            }
        });

    }

    /**
     * Builds 15 rows with type codes 2 to 16, then drops index 2 ("体重"). That leaves 14 rows from
     * 体型 to 腰臀比. Weight is shown in valueTv instead. onReceivedData fills these rows by name,
     * getResult by position.
     */
    private void init(List<QNItemDataNewBean> mList) {
        for (int i = 0; i < 15; i++) {
            QNItemDataNewBean qnItemData = new QNItemDataNewBean(i + 2, 0.0f);
            qnItemData.name = mData[i];
            qnItemData.unit = mData1[i];
            mList.add(qnItemData);
        }
        mList.remove(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects only when initData built the rows, not while its dialog asks for the missing
        // height, waist or hip. buildUser parses height as an int. A value like "170.5" throws, and
        // the throw is caught and logged here.
        if (mList != null) {
            try {
                doConnect();
                Log.d(TAG, "onResume: 开始连接");
            } catch (Exception e) {
                Log.e(TAG, "onResume: ", e);
            }
        }
    }

    @Override
    public void onPause() {
        // Posted on every pause, whether or not a connection was attempted.
        EventBusUtils.post(new Event("event_refresh_datamanage_weight"));
        super.onPause();
        // Uses the same condition as onResume, so disconnect only follows a connect attempt.
        if (mList != null) {
            doDisconnect();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void doDisconnect() {
        bleApi.disconnectDevice();
    }

    private void doConnect() {
        Log.d(TAG, "doConnect: 执行");
        //1.首先得构建用户信息
        QNUser user = buildUser();
        if (user == null) {
            Log.e(TAG, "doConnect: user为空");
            return;
        }
        //2.连接蓝牙设备
        Log.d(TAG, "connectDevice: 执行");
        // Passing this as the callback routes the connection, the weight and the result events to
        // the methods below.
        bleApi.connectDevice(mDeviceAddress, user.getId(), user.getHeight(), user.getGender(), user.getBirthday(), this);
    }

    /**
     * 构建用户信息
     */
    private QNUser buildUser() {
        Log.d(TAG, "buildUser: 执行");
        String birthday = EncryptedPrefs.getDecrypted(this, "tz_info", "birthday", "");
        Date date = null;
        // The pattern "yyyy-M-d" accepts both 1990-5-7 and 1990-05-07. An empty or unparsable
        // birthday leaves date null, and that null goes into QNUser.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
        try {
            date = dateFormat.parse(birthday);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // userId was read in initView. height must be a whole number, because Integer.parseInt
        // throws on anything else.
        QNUser user = new QNUser(userId, Integer.parseInt(height), gender, date);
        return user;
    }

    //------------------------------------------------连接回调-------------------------------------------------------------//

    // 开始连接设备
    @Override
    public void onConnectStart(QNBleDevice qnBleDevice) {
        Log.i(TAG, "连接的设备是:" + qnBleDevice.getDeviceName() + " 地址:" + qnBleDevice.getMac());
    }

    // 蓝牙已连接, 显示获取数据的加载框
    @Override
    public void onConnected(QNBleDevice qnBleDevice) {
        Log.d(TAG, "onConnected: 体脂称连接成功");
        // This loading dialog is hidden only in onReceivedData, once a finished reading arrives.
        LoadingUIHelper.getsIntance().showDialogForLoading(this, "获取数据...", true);
    }

    //蓝牙已断开
    @Override
    public void onDisconnected(QNBleDevice qnBleDevice) {
        Log.d(TAG, "onDisconnected: 体脂称已断开");
    }

    // 获取到浮动的体重数据
    @SuppressLint("LongLogTag")
    @Override
    public void onUnsteadyWeight(QNBleDevice qnBleDevice, float v) {
        Log.d(TAG, "onUnsteadyWeight: " + v + "kg");
    }

    //    **测量完成回调
    @SuppressLint("LongLogTag")
    @Override
    public void onReceivedData(QNBleDevice qnBleDevice, QNData qnScaleData) {
        Log.d(TAG, "onReceivedData: " + qnScaleData);
        List<QNItemData> list = qnScaleData.getAll();
        List<QNItemDataNewBean> qnDataList = new ArrayList<>();
        QNItemDataNewBean qnItemData = null;
        //此处的值还差运动量 体年龄 腰臀比
        float value = 0;
        // The raw list is cast unchecked, so each element must really be a QNScaleItemData. Types
        // not listed below, such as 8 or anything above 12, are dropped. Types 2, 3, 4, 7 and 11
        // are also saved into fields for the derived values and for getResult.
        for (QNScaleItemData q : (List<QNScaleItemData>) (List) list) {
            qnItemData = null;
            value = q.value;
            Log.d(TAG, "onReceivedData: q.type = " + q.type + "&value = " + value);
            switch (q.type) {
                case 2://体重
                    weight = value;
                    qnItemData = new QNItemDataNewBean(2, value);
                    qnItemData.name = "体重";
                    qnItemData.unit = "kg";
                    break;
                case 3://BMI
                    bmi = value;
                    qnItemData = new QNItemDataNewBean(3, value);
                    qnItemData.name = "BMI";
                    qnItemData.unit = "--";
                    break;
                case 4://体脂率
                    tzl = value;
                    qnItemData = new QNItemDataNewBean(4, value);
                    qnItemData.name = "体脂率";
                    qnItemData.unit = "%";
                    break;
                case 5://皮下脂肪率
                    qnItemData = new QNItemDataNewBean(5, value);
                    qnItemData.name = "皮下脂肪率";
                    qnItemData.unit = "%";
                    break;
                case 6://内脏脂肪等级
                    qnItemData = new QNItemDataNewBean(6, value);
                    qnItemData.name = "内脏脂肪等级";
                    qnItemData.unit = "";
                    break;
                case 7://体水分
                    tsf = value;
                    qnItemData = new QNItemDataNewBean(7, value);
                    qnItemData.name = "体水分";
                    qnItemData.unit = "%";
                    break;
                case 9://骨骼肌率
                    qnItemData = new QNItemDataNewBean(9, value);
                    qnItemData.name = "骨骼肌率";
                    qnItemData.unit = "%";
                    break;
                case 10://骨量
                    qnItemData = new QNItemDataNewBean(10, value);
                    qnItemData.name = "骨量";
                    qnItemData.unit = "KG";
                    break;

                case 11://蛋白质
                    dbz = value;
                    qnItemData = new QNItemDataNewBean(11, value);
                    qnItemData.name = "蛋白质";
                    qnItemData.unit = "kg";
                    break;
                case 12://基础代谢
                    qnItemData = new QNItemDataNewBean(12, value);
                    qnItemData.name = "基础代谢量";
                    qnItemData.unit = "--";
                    break;
                default:
                    break;
            }
            if (qnItemData != null) {
                qnDataList.add(qnItemData);
            }
        }
        //根据去脂体重计算公式=体重- 体重* 体脂率
        yztz = FatWeightUtil.getYztz(weight, tzl);
        //去脂体重
        QNItemDataNewBean itemData = new QNItemDataNewBean(13, yztz);
        itemData.name = "去脂体重";
        itemData.unit = "kg";
        qnDataList.add(itemData);
        //根据肌肉量计算公式=体重* (体水分+ 蛋白质) --------求得的是肌肉带脂肪的质量
        float jrl = FatWeightUtil.getJrl(weight, tsf, dbz);
        itemData = new QNItemDataNewBean(14, jrl);
        itemData.name = "肌肉量";
        itemData.unit = "kg";
        qnDataList.add(itemData);
        //腰臀比
        itemData = new QNItemDataNewBean(15, Float.valueOf(ytb));
        itemData.name = "腰臀比";
        itemData.unit = "--";
        qnDataList.add(itemData);
        //体型 与体年龄
        itemData = new QNItemDataNewBean(16, 0.0f);
        itemData.name = "体型";
        itemData.unit = "--";
        qnDataList.add(0, itemData);//因为是直接展示在结果页面的  所以直接pos放在开头
        itemData = new QNItemDataNewBean(16, mAge);
        itemData.name = "体年龄";
        itemData.unit = "--";
        qnDataList.add(1, itemData);

        //去掉体重
        qnDataList.remove(2);

        Log.d(TAG, "onReceivedData: list" + qnDataList);
        // Copies by name, as the scale's order differs from the rows'; a row whose type did not
        // arrive keeps its value.
        for (int i = 0; i < mList.size(); i++) {
            QNItemDataNewBean itemData1 = mList.get(i);
            for (QNItemDataNewBean itemData2 : qnDataList) {
                if (itemData2.name.equals(itemData1.name)) {
                    Log.d(TAG, "onReceivedData: qnItemDataNewBean1" + itemData2);
                    // Only value and analysis are copied. Each row keeps the name and unit that
                    // init gave it from mData1, so the units set above are never shown.
                    itemData1.value = itemData2.value;
                    itemData1.analysis = itemData2.analysis;
                }
            }
        }
        //更新界面
        LoadingUIHelper.getsIntance().hideDialogForLoading();

        // mList is the same list the adapter already holds, so this call refreshes the rows in
        // place.
        indicatorAdapter.setQnData(mList);
        // Float concatenation gives text such as "60.5kg".
        valueTv.setText(weight + "kg");
        tvJudge.setText("");
        try {
            StringBuilder builder = new StringBuilder();
            // Weight comes first, then rows 2 to 13, skipping 体型 and 体年龄. That gives 13 values,
            // one per entry of deviceCode, in the same order.
            builder.append(weight + ",");
            for (int i = 0; i < mList.size(); i++) {
                QNItemDataNewBean itemData1 = mList.get(i);
                Log.d(TAG, "mList数据: " + mList.toString());
                if (i > 1 && i < mList.size()) {
                    builder.append(itemData1.value + ",");
                }
            }
            String deviceCode = "4,5,298,303,296,311,312,309,301,300,315,302,9";
            // The builder always holds at least the weight followed by a comma. Dropping the last
            // character therefore removes only that trailing comma.
            String deviceData = builder.substring(0, builder.length() - 1);
            HealthDataManager.uploadSingleData("0", userId, deviceCode, deviceData);
        } catch (Exception e) {
            Log.e(TAG, "ERROR ===" + e.toString());
            e.printStackTrace();
        }
    }

    //存储的数据
    @Override
    public void onReceivedStoreData(QNBleDevice qnBleDevice, List<QNData> list) {
        Log.d(TAG, "onReceivedStoreData: " + list);
    }

    //返回更新后设备model类
    @Override
    public void onDeviceModelUpdate(QNBleDevice qnBleDevice) {
        Log.d(TAG, "onDeviceModelUpdate: " + qnBleDevice);
    }

    //--------------------------------------启动测量过程回调-------------------------------------------------//
    @Override
    public void onCompete(int errorCode) {
        // Uses the same result codes that are logged for initSDK in onCreate.
        Log.i("hdr", "执行结果:" + errorCode);
        Log.d(TAG, "onCompete: errorCode = " + errorCode);
        switch (errorCode) {
            case 0:
                Log.d(TAG, "onCompete: 执行成功");
                break;
            case 1:
                Log.e(TAG, "onCompete: APPID无效");
                break;
            case 2:
                Log.e(TAG, "onCompete: 网络没开");
                break;
            case 3:
                Log.e(TAG, "onCompete: 网络超时");
                break;
            case 4:
                Log.e(TAG, "onCompete: 没有底功耗蓝牙");
                break;
            case 5:
                Log.e(TAG, "onCompete: 蓝牙错误");
                break;
            case 6:
                Log.e(TAG, "onCompete: 蓝牙版本太低");
                break;
            case 7:
                Log.e(TAG, "onCompete: 蓝牙未开启");
                break;
            default:
                break;
        }
    }

    @Override
    protected UploadChekPresenter createPresenter() {
        return new UploadChekPresenter();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void getResult(List<String> reslut) {
        //去脂体重
        String analysis = HealthCheckEvaluator.getEvaluationText("IK-020", yztz, gender);
        //肌肉量
        String analysis1 = HealthCheckEvaluator.getEvaluationByValues("IK-007", yztz, gender, Float.parseFloat(height));
        //腰臀比
        String analysis2 = HealthCheckEvaluator.getEvaluationText("IA-007", Float.valueOf(ytb), gender);
        //体型
        String analysis3 = HealthCheckEvaluator.getEvaluationByValues("IK-021", bmi, gender, mAge, tzl / 100);
        //体年龄
        String analysis4 = HealthCheckEvaluator.getEvaluationByValues("body_age", bmi, gender, mAge, tzl / 100);
        Log.e("yang", "测试_________" + analysis4);
        reslut.add(analysis);
        reslut.add(analysis1);
        reslut.add(analysis2);
        // Trace with a 10-item reslut: the three appends make 13 items. The two inserts make 15,
        // and removing index 2 drops the original first item, leaving 14. Rows 0 and 1 get 体型 and
        // 体年龄, rows 2 to 10 get original items 1 to 9, and rows 11 to 13 get lean mass, muscle and
        // waist-hip text.
        reslut.add(0, analysis3);
        reslut.add(1, analysis4);
        reslut.remove(2);
        Log.d(TAG, "getResult: " + reslut);
        // reslut must reach mList.size() (14), so the incoming list needs at least 10 items. With
        // fewer, get throws IndexOutOfBoundsException, which nothing here catches.
        for (int i = 0; i < mList.size(); i++) {
            QNItemDataNewBean itemData1 = mList.get(i);
            String itemAnalysis = reslut.get(i);
            itemData1.analysis = itemAnalysis;
        }
        indicatorAdapter.setQnData(mList);
    }

    @Override
    public void getFailure(String msg) {
        // The presenter's failure message is shown as a toast, and the rows keep their current
        // analysis text.
        ToastUtils.show(msg);
    }
}
