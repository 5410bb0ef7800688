/*
 * Runs the app's home screen. The view pass wires the click targets, a four-tab ViewPager whose
 * height is reset for the selected page, and the horizontal target list, and it starts the
 * ad-banner load once. Every onResume refetches the user greeting and avatar, the blood-pressure
 * plan record, and the questionnaire state. Each request goes through NewDeahlthHelper's API
 * service, is composed with RxUtils.ioToMain(this), and updates views in onSuccess. Results
 * outlive their callbacks through shared state: orderType from loadOrderInfo, the "sp_quez"
 * preference written by checkQuez, and whatAdUpBeans from loadBannerInfo. onClick reads all three
 * to decide which screen to open.
 */
package com.galmelix.dhealth.v4.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.vellanor.common.utils.ImageLoader2 as ImageUtils
import com.vellanor.common.utils.LogUtils
import com.vellanor.common.utils.RxLifecycleUtils as RxUtils
import com.vellanor.common.utils.SpUtils
import com.vellanor.common.utils.UserInfoUtils
import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.HomePlanEntity
import com.galmelix.dhealth.data.bean.HomeV3DataBean
import com.galmelix.dhealth.data.bean.UserAttributeValue
import com.galmelix.dhealth.data.bean.UserInfoData
import com.galmelix.dhealth.f.a.a.d.a0.NewDeahlthHelper
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWhiteWebViewActivity
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.UserHighPressureRecordBean
import com.galmelix.dhealth.utils.GlideImageLoader
import com.galmelix.dhealth.utils.view.tablayout.TabPagerAdapter as TabFragmentAdapter
import com.galmelix.dhealth.v3.fragment.ServiceFragment
import com.galmelix.dhealth.v3.fragment.SportFragment
import com.galmelix.dhealth.v4.CustomItemDecoration
import com.galmelix.dhealth.v4.activity.DataEntryV4Activity
import com.galmelix.dhealth.v4.activity.DiseaseManageActivity
import com.galmelix.dhealth.v4.activity.HealthPlanActivity
import com.galmelix.dhealth.v4.adapter.TargetDataAdapter
import com.galmelix.dhealth.v4.entity.HomeTargetEntity
import com.galmelix.dhealth.v4.extension.singleClick
import com.vellanor.common.base.BaseFragment
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.umeng.analytics.MobclickAgent
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.fragment_main_home_v4.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description:首页
 */
class MainHomeV4Fragment : BaseFragment(),View.OnClickListener,OnBannerListener{
    val TAG = this::class.java.name
    /**
     * The four plan stages that loadOrderInfo stores in orderType and that onClick switches on.
     * The trailing comments name them: not submitted, data entry, in progress and finished.
     */
    companion object {
        const val TYPE_BP_NONE = "type_bp_none" //未提交阶段
        const val TYPE_BP_EDIT = "type_bp_edit" //资料录入阶段
        const val TYPE_BP_ING = "type_bp_ing" //进行中阶段
        const val TYPE_BP_FINISHED = "type_bp_finished" //已完成阶段
    }
    var  height:String?=null
    private  var manageId: String?=null
    /**
     * Holds the "bp" plan's weight, bmi and heart items. loadHomeInfo rebuilds it and hands it to
     * targetAdapter.
     */
    var bpList: ArrayList<UserAttributeValue>?=null
    var targetAdapter: TargetDataAdapter?=null
    /**
     * Holds the last systolic (bps) and diastolic (bpd) values read. These fields are never reset
     * between loads, so a value from an earlier load stays in tv_bp until a later item replaces
     * it.
     */
    private var bps:String?=null
    private var bpd:String?=null
    /**
     * Holds the plan stage from the latest record response. It is null until the first response
     * arrives, and while it is null the cl_day and cl_data clicks match no branch and start
     * nothing.
     */
    private var orderType:String?=null
    /**
     * Holds the banner ads. initBanner builds image URLs from it and OnBannerClick indexes it by
     * banner position.
     */
    private var whatAdUpBeans: List<HomeV3DataBean.WhatUpBean>? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_main_home_v4
    }
    /**
     * initClick runs first so the six click targets are wired before anything else. Each
     * onPageSelected resets vp_content's height to the new page. resetHeight(0) covers the first
     * page, because ViewPager gives no onPageSelected call for the page it starts on.
     */
    override fun initView() {
        initClick()
        vp_content.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                vp_content.resetHeight(position)
            }

        })
        vp_content.resetHeight(0)
        initTab()
    }
    /**
     * All of this runs only while an activity is attached. rv_target becomes a horizontal list
     * with the divider drawable between items. Unlike the per-resume loads, the banner is
     * requested once here.
     */
    override fun initData() {
        activity?.let {
            targetAdapter = TargetDataAdapter(R.layout.item_home_target, context!!)
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv_target.layoutManager = linearLayoutManager
            var itemDecoration = CustomItemDecoration(
                context,
                LinearLayoutManager.HORIZONTAL
            )
            itemDecoration.setDrawable(it.getDrawable(R.drawable.divider))
            rv_target.addItemDecoration(itemDecoration)
            rv_target.adapter = targetAdapter
            loadBannerInfo()
        }
    }

    /**
     * The three loads rerun on every resume, so coming back from an entry or plan screen shows
     * fresh data. The "login_to_main" event calls this method directly to trigger the same
     * refresh.
     */
    override fun onResume() {
        super.onResume()
        loadUserInfo()
        loadOrderInfo()
        checkQuez()
    }

    override fun regEvent(): Boolean {
        return true
    }

    /**
     * Handles events on the main thread. "refreshName" redraws the greeting from event.data,
     * "login_to_main" reruns the onResume loads, and "refreshQuez" rechecks the questionnaire
     * state. Any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginOutMessage(event: Event<*>) {
        when(event.action){
            "refreshName"->{
                 // The greeting "你好" (hello) gets ", name" appended only when the data is
                 // non-empty. For example, data "X" gives "你好，X", while null or "" gives plain
                 // "你好".
                 tv_home_name.text = if( event.data?.toString().isNullOrEmpty()) "你好" else "你好，" + event.data.toString()
            }
            "login_to_main"->{
                onResume()
            }
            "refreshQuez"->{
                checkQuez()
            }
        }
    }

    /**
     * A non-null record starts loadHomeInfo with its manageId, and loadHomeInfo then decides which
     * panel shows. With no record, the set-target prompt (cl_target) shows and the data panel
     * hides.
     */
    private fun loadOrderInfo() {
        NewDeahlthHelper.getApiService().getHighPressureRecord()
            .compose(RxUtils.ioToMain(this))
            .subscribe(object : DefaultObserver<BasicResponse<UserHighPressureRecordBean>>() {
                override fun onSuccess(healthData: BasicResponse<UserHighPressureRecordBean>) {
                    if(healthData.data!=null){
                        healthData.data?.let { loadHomeInfo(it.manageId) }
                    }else{
                        cl_target.visibility = View.VISIBLE
                        cl_target_data.visibility = View.GONE
                    }
                   // Works out the stage. No record gives TYPE_BP_NONE. isFinish "1" gives
                   // TYPE_BP_FINISHED. isFinish null or "0" then checks isInputMsg: null or "0"
                   // gives TYPE_BP_EDIT and "1" gives TYPE_BP_ING. For example, isFinish "0" with
                   // isInputMsg "1" gives TYPE_BP_ING. Any other value leaves the previous
                   // orderType in place.
                   if(healthData.data==null) {
                       orderType = TYPE_BP_NONE
                   }else{
                       healthData.data?.let {
                           when (it.isFinish) {
                               null, "0" -> {
                                   when (it.isInputMsg) {
                                       null, "0" -> {
                                           orderType = TYPE_BP_EDIT
                                       }
                                       "1" -> {
                                           orderType = TYPE_BP_ING
                                       }
                                   }
                               }
                               "1" -> {
                                   orderType = TYPE_BP_FINISHED
                               }
                           }
                       }
                   }
                }
            })
    }
    /**
     * whatAdUpBeans is emptied before the request. The banner container shows only when the
     * response holds at least one homePageAd entry, and otherwise it is hidden.
     */
    private fun loadBannerInfo() {

        whatAdUpBeans = ArrayList()
       var call = NewDeahlthHelper.getApiService().getHomeData()
        call.compose(RxUtils.ioToMain(this))
            .subscribe(object : DefaultObserver<BasicResponse<HomeV3DataBean>?>() {
                override fun onSuccess(healthData: BasicResponse<HomeV3DataBean>?) {
                    val bean  = healthData?.data
                    if(null!=bean&&null!=bean.homePageAd&&bean.homePageAd.size>0){
                        constraintLayout.visibility = View.VISIBLE
                        whatAdUpBeans = bean.homePageAd
                        initBanner()
                    }else{
                        constraintLayout.visibility = View.GONE
                    }
                }
            })
    }
     /**
      * Takes the image URLs in list order, so banner position i always matches whatAdUpBeans[i].
      * OnBannerClick depends on that match.
      */
     private fun initBanner() {
        val urlSet: MutableList<String> = java.util.ArrayList()
        for (i in whatAdUpBeans!!.indices) {
            urlSet.add(whatAdUpBeans!![i].imageUrl)
        }
        home_vp.setImages(urlSet).setImageLoader(GlideImageLoader())
            .setOnBannerListener(this)
            .start()
        // Sets the banner's auto-play interval to 5000, in the banner library's time unit.
        home_vp.setDelayTime(5000)
    }
    /**
     * Opens the common web view only when the ad has a non-empty skipUrl. It passes the ad's name
     * as the page title and its skipUrl as the page URL. Ads without a link do nothing when
     * tapped.
     */
    override fun OnBannerClick(position: Int) {
        // banner 点击
        val bean =  whatAdUpBeans!![position]
        if (null != bean.skipUrl && !TextUtils.isEmpty(bean.skipUrl)) {
            val intent = Intent(_mActivity, CommonWebViewActivity::class.java)
            intent.putExtra("commonwebview_title",  whatAdUpBeans!![position].name)
            intent.putExtra("commonwebview_url", whatAdUpBeans!![position].skipUrl)
            startActivity(intent)
        }
    }

    /**
     * Fills the target panel from the plan. An empty targetCode shows the set-target prompt
     * instead. Otherwise the panel is filled per code: "bp" means blood-pressure control and "bg"
     * means blood-sugar control. Any other code shows the data panel with only the target value
     * and the day count filled.
     */
    private fun loadHomeInfo(manageId: String) {
        bpList = ArrayList()
        NewDeahlthHelper.getApiService().getHomePlan(manageId)
            .compose(RxUtils.ioToMain(this))
            .subscribe(object : DefaultObserver<BasicResponse<HomePlanEntity>?>() {
                override fun onSuccess(responseBody: BasicResponse<HomePlanEntity>?) {
                    bpList = ArrayList()
                    val bean = responseBody?.data
                    if (bean!=null) {
                        if(bean.targetCode.isNullOrEmpty()){
                            cl_target.visibility = View.VISIBLE
                            cl_target_data.visibility = View.GONE
                        }else{
                            cl_target.visibility = View.GONE
                            cl_target_data.visibility = View.VISIBLE
                            val userArr = bean.userAttributeValueList
                            val targetCode = bean.targetCode
                            // In the "bp" branch, weight, bmi and heart items go to the list.
                            // Every other item is treated as a pressure reading. Each reading
                            // overwrites tv_data_time, updates bps or bpd by substring, and
                            // redraws tv_bp, so the last matching item wins. For example,
                            // sbp_morning=130 followed by dbp_morning=85 gives "130/85" with
                            // status "早晨" (morning). A null value shows as "- -".
                            when (targetCode) {
                                "bp" -> {
                                    tv_target.text = "控血压"
                                    tv_day.text = "目标血压"
                                    if (null != userArr && !userArr.isEmpty()) {
                                        userArr.forEach {
                                            when (it.attributeCode) {
                                                "weight", "bmi", "heart" -> {
                                                    bpList?.add(it)
                                                }
                                                else -> {
                                                    tv_data_time.text = it.inputTime
                                                    if (it.attributeCode.contains("sbp")) {
                                                        bps = it.value ?: "- -"
                                                    } else if (it.attributeCode.contains("dbp")) {
                                                        bpd = it.value ?: "- -"
                                                    }
                                                    tv_bp.text = "$bps/$bpd"
                                                    // The first matching substring wins, and the order
                                                    // is bm, am, morning, noon, night. Before and after
                                                    // medication are therefore checked ahead of the
                                                    // time-of-day labels. tv_data_status is only ever
                                                    // made visible here, never hidden.
                                                    when {
                                                        it.attributeCode?.contains("bm") == true -> {
                                                            tv_data_status.text = "服药前"
                                                            tv_data_status.visibility = View.VISIBLE
                                                        }
                                                        it.attributeCode?.contains("am") == true -> {
                                                            tv_data_status.text = "服药后"
                                                            tv_data_status.visibility = View.VISIBLE
                                                        }
                                                        it.attributeCode?.contains("morning") == true -> {
                                                            tv_data_status.text = "早晨"
                                                            tv_data_status.visibility = View.VISIBLE
                                                        }
                                                        it.attributeCode?.contains("noon") == true -> {
                                                            tv_data_status.text = "中午"
                                                            tv_data_status.visibility = View.VISIBLE
                                                        }
                                                        it.attributeCode?.contains("night") == true -> {
                                                            tv_data_status.text = "晚上"
                                                            tv_data_status.visibility = View.VISIBLE
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The list reaches the adapter only when userArr is
                                        // non-empty. An empty or null list leaves the adapter
                                        // showing its earlier contents.
                                        targetAdapter?.setNewData(bpList!!)
                                        targetAdapter?.notifyDataSetChanged()
                                    }
                                }
                                "bg" -> {
                                    tv_target.text = "控血糖"
                                    tv_day.text = "目标血糖"
                                    if (null != userArr && !userArr.isEmpty()) {
                                        targetAdapter?.setNewData(userArr)
                                        targetAdapter?.notifyDataSetChanged()
                                    }
                                }
                            }
                            // The unit follows the target code: "bg" gets mmol/L and anything else
                            // gets mmHg. For example, targetValue "130/80" with "bp" shows "130/80
                            // mmHg".
                            if(!bean.targetValue.isNullOrEmpty()){
                                tv_target_value.text = bean.targetValue + if (targetCode == "bg") " mmol/L" else " mmHg"
                            }
                            if(!bean.useTime.isNullOrEmpty()){
                                // Shows the number of days checked in, for example "已打卡12天" when
                                // useTime is "12".
                                tv_days.text = "已打卡${bean.useTime}天"
                            }

                        }

                    }
                }
                // A failed plan request is only logged, and the panels keep whatever state they
                // had before.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LogUtils.e("LogUtils", "onError, error===" + e.message)
                }
            })
    }
    /**
     * Redraws the greeting with the same empty-name rule as "refreshName". With no avatar URL,
     * gender "0" picks the male placeholder and every other value, null included, picks the female
     * one.
     */
    private fun loadUserInfo() {
        NewDeahlthHelper.getApiService().getUserInfo().compose(RxUtils.ioToMain(this))
            .subscribe(object :
                DefaultObserver<BasicResponse<UserInfoData>?>() {
                override fun onSuccess(responseBody: BasicResponse<UserInfoData>?) {
                    val userInfoBean = responseBody!!.data
                    tv_home_name.text =
                        if (userInfoBean.name.isNullOrEmpty()) "你好" else "你好，" + userInfoBean.name

                    if (userInfoBean.avatar == null || TextUtils.isEmpty(userInfoBean.avatar)) {
                        if ("0" == userInfoBean.gender) {
                            iv_user.setImageResource(R.drawable.img_male_normal)
                        } else {
                            iv_user.setImageResource(R.drawable.img_femal_normal)
                        }
                    } else {
                        ImageUtils.loadImage(iv_user, userInfoBean.avatar)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

            })
    }
    /**
     * Asks getHomeTarget("JC") whether the questionnaire has data. An empty result stores
     * sp_quez=false and shows the record entry (cl_record). A non-empty result stores true and
     * hides it. Null data changes neither the preference nor the view.
     */
    private fun checkQuez() {
        NewDeahlthHelper.getApiService().getHomeTarget("JC")
            .compose(RxUtils.ioToMain(this))
            .subscribe(object :
                DefaultObserver<BasicResponse<HomeTargetEntity>?>() {
                override fun onSuccess(responseBody: BasicResponse<HomeTargetEntity>?) {
                    val data = responseBody?.data
                    if (data != null) {
                        if(data.isEmpty()){
                            SpUtils.put("sp_quez",false)
                            cl_record.visibility = View.VISIBLE
                        }else{
                            SpUtils.put("sp_quez",true)
                            cl_record.visibility = View.GONE
                        }
                    }
                }
            })
    }
    /**
     * Sends all six tappable areas to this fragment's onClick through the singleClick extension.
     */
    private fun initClick() {
        cl_quez.singleClick(this)
        tv_target_set.singleClick(this)
        cl_day.singleClick(this)
        cl_record.singleClick(this)
        cl_my_target.singleClick(this)
        cl_data.singleClick(this)
    }
    /**
     * TAB
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    /**
     * The tab titles are trend, service, diet and sport. initTab pairs them with fragments by
     * index, and its 0..3 loop assumes both hold four entries.
     */
    private val tabTitles = arrayOf(
        "趋势", "服务", "膳食", "运动"
    )
    /**
     * Each page is created with its own tab index, and each title is paired with the fragment at
     * the same index. tab_home then takes its tabs from vp_content. This method appends to
     * fragments, so it relies on being called once per view, from initView.
     */
    private fun initTab() {
        fragments.add(Health_V4TrendFragment.newInstance(0))
        fragments.add(ServiceFragment.newInstance(1))
        fragments.add(Health_V4FoodFragment.newInstance(2)) //饮食 2
        fragments.add(SportFragment.newInstance(3)) //运动 3
        val titleAdapter = TabFragmentAdapter(childFragmentManager)
        for (i in 0..3) {
            titleAdapter.addFragment(fragments[i], tabTitles[i])
        }

        vp_content.setAdapter(titleAdapter)
        tab_home.setupWithViewPager(vp_content)
    }

    /**
     * 重置wrap高度
     */
    fun setWrapContentHeightViewPager(view: View, possition: Int) {
        vp_content.setViewForPosition(view, possition)
    }

    /**
     * The stored questionnaire flag is read once per click, defaulting to false. When it is true,
     * cl_quez and the two target views lead to the finished-questionnaire screens. When it is
     * false, they send the user to DataEntryV4Activity.
     */
    override fun onClick(v: View?) {
        var isQuez = SpUtils.get("sp_quez",false) as Boolean
       when(v?.id){
          R.id.cl_quez->{
              // A completed questionnaire logs an analytics event and opens the white web view,
              // with the user's ut appended to the URL. Otherwise data entry opens with code_from
              // 0.
              if(isQuez){
                  //统计
                  MobclickAgent.onEvent(context, "02_SY_WD")
                  //跳转
                  val webView = Intent(_mActivity, CommonWhiteWebViewActivity::class.java)
                  val user = UserInfoUtils.getUser()
                  val url = "https://health-app.example/html/dhealth-appx-front/smartServiceTest?ut=" + user.ut
                  webView.putExtra("commonwebview_url", url)
                  startActivity(webView)
              }else{
                  startActivity(Intent(activity,DataEntryV4Activity::class.java)
                    .putExtra("code_from",0)
                  )
              }
          }
           // Leads to the health plan when the questionnaire is done, and otherwise to data entry
           // with code_from 1.
           R.id.tv_target_set->{
                if(isQuez){
                    startActivity(Intent(activity,HealthPlanActivity::class.java))
                }else{
                    startActivity(Intent(activity,DataEntryV4Activity::class.java)
                        .putExtra("code_from",1)
                    )
                }
          }
          // Logs an analytics event, then the stage picks the page loaded in
          // DiseaseManageActivity. TYPE_BP_EDIT loads the supplementary-info page, while NONE, ING
          // and FINISHED all load the plan-management page. Each URL ends with the user's ut.
          R.id.cl_day->{
              //统计
              MobclickAgent.onEvent(context, "02_SY_SJ")
              val intent =
                  Intent(context, DiseaseManageActivity::class.java)
              when(orderType){
                 TYPE_BP_NONE->{
                     val user = UserInfoUtils.getUser()
                     intent.putExtra("url","https://health-app.example/html/dhealth-appx-front/planManage?isNative=true&ut=" + user.ut)
                     context?.startActivity(intent)
                 }
                 TYPE_BP_EDIT->{
                     val user = UserInfoUtils.getUser()
                     intent.putExtra(
                         "url",
                         "https://health-app.example/html/dhealth-appx-front/supplementaryInfo?isNative=true&ut=" + user.ut
                     )
                     context?.startActivity(intent)
                 }
                  TYPE_BP_ING->{
                      val user = UserInfoUtils.getUser()
                      intent.putExtra("url","https://health-app.example/html/dhealth-appx-front/planManage?isNative=true&ut=" + user.ut)
                      context?.startActivity(intent)
                 }
                  TYPE_BP_FINISHED->{
                      val user = UserInfoUtils.getUser()
                      intent.putExtra("url","https://health-app.example/html/dhealth-appx-front/planManage?isNative=true&ut=" + user.ut)
                      context?.startActivity(intent)
                 }
              }
          }
            // The record entry always opens data entry, with code_from 2, whatever the
            // questionnaire flag holds.
            R.id.cl_record->{
                startActivity(Intent(activity,DataEntryV4Activity::class.java)
                    .putExtra("code_from",2))
            }
            // Same choice as tv_target_set, except that data entry is started without a code_from
            // extra.
            R.id.cl_my_target->{
              if(isQuez){
                  startActivity(Intent(activity,HealthPlanActivity::class.java))
              }else{
                  startActivity(Intent(activity,DataEntryV4Activity::class.java))
              }
            }
            // Uses the same stage-to-page mapping as cl_day, but logs no analytics event. A null
            // orderType starts nothing.
            R.id.cl_data->{
                val intent =
                    Intent(context, DiseaseManageActivity::class.java)
                when(orderType){
                    TYPE_BP_NONE->{
                        val user = UserInfoUtils.getUser()
                        intent.putExtra("url","https://health-app.example/html/dhealth-appx-front/planManage?isNative=true&ut=" + user.ut)
                        context?.startActivity(intent)
                    }
                    TYPE_BP_EDIT->{
                        val user = UserInfoUtils.getUser()
                        intent.putExtra(
                            "url",
                            "https://health-app.example/html/dhealth-appx-front/supplementaryInfo?isNative=true&ut=" + user.ut
                        )
                        context?.startActivity(intent)
                    }
                    TYPE_BP_ING->{
                        val user = UserInfoUtils.getUser()
                        intent.putExtra("url","https://health-app.example/html/dhealth-appx-front/planManage?isNative=true&ut=" + user.ut)
                        context?.startActivity(intent)
                    }
                    TYPE_BP_FINISHED->{
                        val user = UserInfoUtils.getUser()
                        intent.putExtra("url","https://health-app.example/html/dhealth-appx-front/planManage?isNative=true&ut=" + user.ut)
                        context?.startActivity(intent)
                    }
                }

            }
       }
    }
}
