/*
 * Shows the user's health-data list, a live step count and entry points into per-metric detail and
 * device screens. Each onResume fetches the user profile, reloads the list from HealthDataManager
 * and binds the step service once. After binding, mDelayHandler polls the step count every
 * TIME_INTERVAL_REFRESH ms and updates the view only when the count changes. isFinishQuez comes
 * from the profile's height or a "refreshQuez" event and decides whether taps open detail screens
 * or the data-entry screen. onDestroyView removes pending polls and unbinds, so the next onResume
 * binds again.
 */
package com.galmelix.dhealth.v4.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellanor.common.utils.LogUtils
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.SpUtils
import com.vellanor.common.utils.ToastUtils
import com.vellanor.common.utils.UserManager
import com.galmelix.dhealth.AppApplication
import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.UserInfoData
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util.dpToPx
import com.galmelix.dhealth.v3.activity.DataChartDetailsActivity
import com.galmelix.dhealth.v4.LinearDecoration
import com.galmelix.dhealth.v4.activity.DataEntryV4Activity
import com.galmelix.dhealth.v4.activity.GSMDeviceBindActivity
import com.galmelix.dhealth.v4.adapter.DataAdapter
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BPHomeActivity
import com.galmelix.dhealth.v4.device.bodyfatscale.activity.BodyFatHomeActivity
import com.galmelix.dhealth.v4.device.threeInOne.activity.ThreeInOneHomeActivity
import com.galmelix.dhealth.v4.entity.DataListEntityItem
import com.galmelix.dhealth.v4.extension.singleClick
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.today.step.lib.ISportStepInterface
import com.today.step.lib.TodayStepService
import com.today.step.lib.TodayStepManager
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_health_data.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Objects

/**
 * Implements the adapter callbacks for device and item taps, and handles clicks on the step card
 * and the weight-fat row.
 */
class HealthDataFragment : BaseFragment2(), DataAdapter.DataMonitorCallback, View.OnClickListener {

    private var TAG: String = this::class.java.name
    /**
     * Created in init with TodayStepCounterCall as its callback, so every message it delivers runs
     * the step-polling logic on the looper of the thread that constructs the fragment.
     */
    private val mDelayHandler: Handler

    private lateinit var adapter: DataAdapter

    /**
     * Assigned in onServiceConnected before the first poll message is posted, so the poll callback
     * only reads it after a connection has happened.
     */
    lateinit var iSportStepInterface: ISportStepInterface
    /**
     * Last step count read from the service; 0 is shown as "- -".
     */
    private var mStepSum = 0
    /**
     * Non-null while the step service is bound; initStepData checks it to avoid binding twice, and
     * onDestroyView clears it.
     */
    private var stepConnection: ServiceConnection? = null
    /**
     * bpValue, heartRateValue and inputTime are filled by loadListData and passed to
     * BPHomeActivity on a "bp" device tap; they keep earlier values if a later list lacks those
     * entries.
     */
    private var bpValue: String? = null
    private var heartRateValue: String? = null
    private var inputTime: String? = null

    companion object {
        /**
         * Delay in milliseconds between step polls; only the companion can change it.
         */
        var TIME_INTERVAL_REFRESH: Long = 2000
            private set
        /**
         * Message code for the step poll; TodayStepCounterCall ignores every other code.
         */
        val REFRESH_STEP_WHAT = 0
    }

    /**
     * Starts false, so until the profile request succeeds, device and item taps go to the
     * data-entry screen instead of detail screens.
     */
    private var isFinishQuez: Boolean = false

    init {
        this.mDelayHandler = Handler(TodayStepCounterCall())
    }

    /**
     * The list setup only runs when the fragment has a context.
     */
    override fun initView() {
        LogUtils.log(TAG, "initView")
        context?.let {
            rv_data.layoutManager = LinearLayoutManager(it)
            adapter = DataAdapter(it.applicationContext, layoutInflater, this)
            rv_data.addItemDecoration(
                LinearDecoration(
                    it.dpToPx(0f),
                    0,
                    it.dpToPx(4f)
                )
            )
            rv_data.adapter = adapter
        }
        // Both views route to onClick below.
        cl_step.singleClick(this)
        rl_weight_fat.singleClick(this)
    }

    /**
     * Stores the count under "dhealth_steps" and then posts the text change to the UI thread; e.g.
     * 0 shows "- -", 1234 shows "1234".
     */
    private fun updateStepCount() {
        SpUtils.put("dhealth_steps", mStepSum)
        activity?.runOnUiThread {
            tv_step_value.text = if (mStepSum == 0) "- -" else mStepSum.toString()
        }
    }

    /**
     * TodayStepManager.init runs on every call, but binding happens only while stepConnection is
     * null.
     */
    private fun initStepData() {
        TodayStepManager.init(AppApplication.getInstance())
        if (stepConnection != null) return
        val ts = Intent(activity, TodayStepService::class.java)
        // Throws if the fragment has no activity; the connection is saved into stepConnection by
        // also before bindService receives it.
        Objects.requireNonNull(activity)!!.bindService(ts, object : ServiceConnection {
            override fun onServiceConnected(cn: ComponentName, sv: IBinder) {
                try {
                    iSportStepInterface = ISportStepInterface.Stub.asInterface(sv)
                    // The first count is stored without touching the text view, so the view only
                    // changes when a later poll reads a different number.
                    mStepSum = iSportStepInterface.getCurrentTimeSportStep()
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                // 每隔两秒进行一次检测，当前步数是否有增长
                mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH)
            }

            // Nothing is reset here, so polling goes on and any RemoteException is caught in the
            // poll callback.
            override fun onServiceDisconnected(name: ComponentName) {}
        }.also { stepConnection = it }, Context.BIND_AUTO_CREATE)
    }

    /**
     * Pending polls are removed before unbinding, so no poll runs after the views are gone;
     * clearing stepConnection lets the next onResume bind again.
     */
    override fun onDestroyView() {
        mDelayHandler.removeCallbacksAndMessages(null)
        stepConnection?.let { activity?.unbindService(it) }
        stepConnection = null
        super.onDestroyView()
    }


    /**
     * Runs three steps on every resume: the profile request, the list reload and the step binding,
     * which is skipped if already bound.
     */
    override fun onResume() {
        super.onResume()
        HealthDataManager.getService().userInfoDetail
            .compose(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<UserInfoData>>() {
                override fun onSuccess(basicResponse: BasicResponse<UserInfoData>?) {
                    basicResponse?.data?.let {
                        // A non-empty height marks the profile as complete; e.g. "170" gives true
                        // and null or "" gives false. A null body or null data leaves the flag
                        // unchanged.
                        isFinishQuez = it.height.isNullOrEmpty().not()
                    }
                }
            })
        loadListData()
        initStepData()//注册监听
    }

    override fun initData() {
        LogUtils.log(TAG, "initData")
    }

    override fun regEvent(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_health_data
    }

    /**
     * Replaces the adapter contents on the UI thread, then scans the same response for the "bp"
     * and "heart" entries used by onDeviceClick.
     */
    private fun loadListData() {
        HealthDataManager.getService().listHealthDataEntries()
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe(object : DefaultObserver<BasicResponse<List<DataListEntityItem>>>() {
                override fun onSuccess(basicResponse: BasicResponse<List<DataListEntityItem>>) {
                    activity?.runOnUiThread {
                        adapter.data.clear()
                        // A null data list leaves the adapter empty.
                        basicResponse.data?.let { adapter.data.addAll(it) }
                        adapter.notifyDataSetChanged()

                        basicResponse.data?.let {
                            for (entity in it) {
                                entity.let { item ->
                                    if (item.code == "bp") {
                                        //血压
                                        bpValue = item.attributeList[0].value
                                        // A "bp" entry needs at least two attributes. Index 1 is
                                        // shown first: [0]="80", [1]="120" gives "120/80"; both
                                        // empty gives "- -"; only [0]="80" gives "/80".
                                        val pulse = item.attributeList[1].value
                                        bpValue =
                                            if (pulse.isNullOrEmpty() && bpValue.isNullOrEmpty()) {
                                                "- -"
                                            } else {
                                                "${pulse.orEmpty()}/${bpValue.orEmpty()}"
                                            }
                                        // The time comes from the first attribute only.
                                        inputTime = item.attributeList[0].inputTime
                                    } else if (item.code == "heart") {
                                        //心跳
                                        heartRateValue = item.attributeList[0].value
                                    }
                                }

                            }
                        }

                    }
                }

                // On failure the adapter keeps its previous rows and the cached values stay as
                // they were.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LogUtils.log(TAG, "onError, error===" + e.message)
                }
            })
    }

    override fun onStepActionClick() {
    }

    /**
     * With a complete profile the type picks the screen. "bp" passes the cached values, "heart"
     * opens the same screen without extras, and "uricAcid", "cholesterol" and every other type,
     * null included, open ThreeInOneHomeActivity with index "1", "2" and "0".
     */
    override fun onDeviceClick(type: String?) {
        if (context != null) {
            if (isFinishQuez) {
                when (type) {
                    "weight" -> {
                        startActivity(
                            Intent(requireActivity(), BodyFatHomeActivity::class.java)
                        )
                    }
                    "bp" -> {
                        //血压
                        startActivity(
                            Intent(requireActivity(), BPHomeActivity::class.java)
                                .putExtra("bp", bpValue)
                                .putExtra("heart", heartRateValue)
                                .putExtra("time", inputTime)
                        )
                    }
                    "heart" -> {
                        //心率
                        startActivity(
                            Intent(requireActivity(), BPHomeActivity::class.java)
                        )
                    }
                    "uricAcid" -> {

                        startActivity(
                            Intent(
                                requireActivity(),
                                ThreeInOneHomeActivity::class.java
                            ).putExtra("index", "1")
                        )

                    }
                    "cholesterol" -> {

                        startActivity(
                            Intent(
                                requireActivity(),
                                ThreeInOneHomeActivity::class.java
                            ).putExtra("index", "2")
                        )
                    }
                    else -> {
                        startActivity(
                            Intent(
                                requireActivity(),
                                ThreeInOneHomeActivity::class.java
                            ).putExtra("index", "0")
                        )
                    }
                }
            } else {
                //去完善信息
                ToastUtils.show("请完善个人信息")
                // An incomplete profile shows a toast and opens the data-entry screen with
                // code_from 5; onItemClick does the same.
                startActivity(
                    Intent(requireActivity(), DataEntryV4Activity::class.java)
                        .putExtra("code_from", 5)
                )
            }

        }

    }

    /**
     * url, colorString and title are shared by onItemClick and onClick and are overwritten by each
     * tap before being put into the intent.
     */
    private var url = ""
    private var colorString = ""
    private var title = ""
    /**
     * Builds a detail-page address from a per-type path plus the user's ut and the stored
     * family_code, joined as "?ut=...&&servantCode=...". It opens DataChartDetailsActivity with
     * the address, toolbar colour and title. Any unmatched type uses the else branch.
     */
    override fun onItemClick(type: String?) {
        // Reads "family_code" with an empty default and casts it to String; the cast throws if a
        // non-String was stored under that key.
        val oldcode = SpUtils.get("family_code", "") as String
        val dataIntent = Intent(
            _mActivity,
            DataChartDetailsActivity::class.java
        )
        if (isFinishQuez) {
            when (type) {
                "weight" -> {
                    // Analytics events are only sent for "weight" and "steps".
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_tizhong")
                    url =
                        "https://health.example/html/dhealth-appx-front/weight${"?ut=" + UserManager.getUser().getUt() + "&&" + "servantCode=" + oldcode}"
                    colorString = "#41C8FF"
                    title = "体重"
                }
                "hip" -> {
                    colorString = "#febc5c"
                    title = "臀围"
                    url =
                        "https://health.example/html/dhealth-appx-front/hip${"?ut=" + UserManager.getUser().getUt() + "&&" + "servantCode=" + oldcode}"
                }
                "waist" -> {
                    url =
                        "https://health.example/html/dhealth-appx-front/waist${"?ut=" + UserManager.getUser().getUt() + "&&" + "servantCode=" + oldcode}"
                    colorString = "#febc5c"
                    title = "腰围"
                }
                "bp" -> {
                    url =
                        "https://health.example/html/dhealth-appx-front/detail2New${"?ut=" + UserManager.getUser().getUt() + "&&" + "servantCode=" + oldcode}"
                    colorString = "#41C8FF"
                    title = "血压"
                }
                "heart" -> {
                    url =
                        "https://health.example/html/dhealth-appx-front/heart${"?ut=" + UserManager.getUser().getUt() + "&&" + "servantCode=" + oldcode}"
                    colorString = "#febc5c"
                    title = "心率"
                }
                "uricAcid" -> {
                    title = "尿酸"
                    colorString = "#8585F2"
                    url =
                        "https://health.example/html/dhealth-appx-front/UA${"?ut=" + UserManager.getUser()
                            .getUt() + "&&" + "servantCode=" + oldcode}"
                }
                "cholesterol" -> {
                    title = "总胆固醇"
                    colorString = "#46BA7D"
                    url =
                        "https://health.example/html/dhealth-appx-front/TC${"?ut=" + UserManager.getUser()
                            .getUt() + "&&" + "servantCode=" + oldcode}"
                }
                "steps" -> {
                    MobclickAgent.onEvent(_mActivity, "app_SJGL_bushu")
                    url =
                        "https://health.example/html/dhealth-appx-front/steps${"?ut=" + UserManager.getUser().getUt() + "&&" + "servantCode=" + oldcode}"
                    colorString = "#febc5c"
                    title = "步数"
                }
                else -> {
                    //血糖
                    url =
                        "https://health.example/html/dhealth-appx-front/detail3New${"?ut=" + UserManager.getUser().getUt() + "&&" + "servantCode=" + oldcode}"
                    colorString = "#8BA5F0"
                    title = "血糖"
                }
            }
            // DataChartDetailsActivity receives the values under the keys "urldata",
            // "toolbarcolor" and "title".
            dataIntent.putExtra("urldata", url)
            dataIntent.putExtra("toolbarcolor", colorString)
            dataIntent.putExtra("title", title)
            startActivity(dataIntent)
        } else {
            //去完善信息
            ToastUtils.show("请完善个人信息")
            startActivity(
                Intent(activity, DataEntryV4Activity::class.java)
                    .putExtra("code_from", 5)
            )
        }

    }

    /**
     * Event actions arrive on the main thread; unknown actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginOutMessage(event: Event<*>) {
        when (event.action) {
            "refreshQuez"
            -> isFinishQuez = true
            "login_to_main" -> {
                // Calling onResume directly reloads the profile and the list, and binds the step
                // service if it is not bound yet.
                onResume()
            }

            "event_refresh_datamanage_other" -> {
                initData()
            }

        }
    }

    /**
     * The step card opens the same page as onItemClick("steps") but skips the isFinishQuez check;
     * the weight-fat row opens GSMDeviceBindActivity unconditionally.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cl_step -> {
                val oldcode = SpUtils.get("family_code", "") as String
                val dataIntent = Intent(
                    _mActivity,
                    DataChartDetailsActivity::class.java
                )
                MobclickAgent.onEvent(_mActivity, "app_SJGL_bushu")
                url =
                    "https://health.example/html/dhealth-appx-front/steps${"?ut=" + UserManager.getUser().getUt() + "&&" + "servantCode=" + oldcode}"
                colorString = "#febc5c"
                title = "步数"
                dataIntent.putExtra("urldata", url)
                dataIntent.putExtra("toolbarcolor", colorString)
                dataIntent.putExtra("title", title)
                startActivity(dataIntent)
            }
            R.id.rl_weight_fat -> {
                val dataIntent = Intent(
                    _mActivity,
                    GSMDeviceBindActivity::class.java
                )
                startActivity(dataIntent)
            }
        }
    }

    /**
     * Inner so it can read and write the fragment's step fields and its handler.
     */
    inner class TodayStepCounterCall : Handler.Callback {

        /**
         * Each poll reads the current count, updates storage and the view only on change, and
         * reschedules itself. The loop continues until onDestroyView removes the messages; e.g.
         * stored 500 and read 520 updates to 520, while read 500 changes nothing.
         */
        override fun handleMessage(msg: Message?): Boolean {
            when (msg?.what) {
                REFRESH_STEP_WHAT -> {
                    //每隔两秒获取一次
                    if (iSportStepInterface != null) {
                        var step = mStepSum
                        try {
                            step = iSportStepInterface.getCurrentTimeSportStep()
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }

                        // A RemoteException leaves step at the last known count, so a failed
                        // read changes nothing until a later read succeeds.
                        if (mStepSum != step) {
                            mStepSum = step
                            LogUtils.log(TAG, "step===$step, stepSum===$mStepSum")
                            updateStepCount()
                        }
                    }
                    // 用来循环获取运动的当前步数，通过设置时间差
                    mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH)
                }
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false
        }
    }
}
