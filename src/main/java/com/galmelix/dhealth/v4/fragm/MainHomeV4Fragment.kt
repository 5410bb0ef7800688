/*
 * Builds the home screen: a greeting and avatar from the user profile, an ad banner, a snapping
 * horizontal row of pinned health indicators, a row of related body measurements, a web chart, and
 * a three-tab pager. Data from HealthDataManager requests lands in fields such as homePlanList,
 * weFatHeartBean, bmidatas and whatAdUpBeans, which adapters and click handlers later read by
 * position. loadOrderInfo starts loadHomeInfo, whose success callback chains the health attribute
 * request. That request runs initBmiData and then addDataToBean, and scrolling calls
 * changeTypeData; both rebuild bmidatas through setWefatBean. initView has to run before any
 * callback touches the adapters, because initTab creates them, and pull-to-refresh repeats the
 * same load path.
 */
package com.galmelix.dhealth.v4.fragm

import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.vellanor.common.utils.ImageLoader2
import com.vellanor.common.utils.LogUtils
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.SpUtils
import com.vellanor.common.utils.UserManager
import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.BloodPre_We_SugarBean
import com.galmelix.dhealth.data.bean.HomeV3DataBean
import com.galmelix.dhealth.data.bean.UserInfoData
import com.galmelix.dhealth.data.bean.We_Fat_Heart_Bean
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWhiteWebViewActivity
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.UserHighPressureRecordBean
import com.galmelix.dhealth.utils.GlideImageLoader
import com.galmelix.dhealth.utils.log.LogUtil
import com.galmelix.dhealth.utils.log.LogUtil as TagLogger
import com.galmelix.dhealth.utils.view.tablayout.TabPagerAdapter
import com.galmelix.dhealth.v3.activity.DataChartDetailsActivity
import com.galmelix.dhealth.v3.fragment.ExerciseTabFragment
import com.galmelix.dhealth.v3.fragment.ServiceFragment
import com.galmelix.dhealth.v4.activity.DiseaseManageActivity
import com.galmelix.dhealth.v4.adapter.BloodTargetAdapter
import com.galmelix.dhealth.v4.adapter.BloodWeightAdapter
import com.galmelix.dhealth.v4.extension.singleClick
import com.galmelix.dhealth.v4.fragment.Health_V4FoodFragment
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.analytics.MobclickAgent
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.fragment_main_home_v4.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页
 */
class MainHomeV4Fragment : BaseFragment2(), View.OnClickListener, OnBannerListener {

    /**
     * Set by loadOrderInfo to one of the TYPE_BP_* constants and left null until the first order
     * response arrives.
     */
    private var orderType:String?=null
    val TAG = javaClass.name
    /**
     * Tab pages in the same order as tabTitles; initTab pairs them by index 0..2, so both must
     * keep three entries.
     */
    private val fragments = ArrayList<Fragment>()
    private val tabTitles = arrayOf("服务", "膳食", "运动")
    /**
     * Chart key ("bp", "bg" or "weight") taken from a pinned item's type in loadHomeInfo and put
     * into the chart page query; a type outside 1..3 leaves the previous key in place.
     */
    var typert: String? = null
    /**
     * Latest health attribute response; while it is null, setWefatBean produces an empty list.
     */
    var weFatHeartBean: We_Fat_Heart_Bean? = null
    /**
     * Items shown in rv_target; setWefatBean replaces it with a new list instead of clearing it.
     */
    private var bmidatas:ArrayList<We_Fat_Heart_Bean.BmiDataBean>? = null
    private var bloodTargetAdapter: BloodTargetAdapter? = null
    var height: String? = null
    private val isExample = "-1"//是否为示例数据
    var bloodWeightAdapter: BloodWeightAdapter? = null
    /**
     * Pinned items (top "1") first, then unpinned ones (top "0"), in server order within each
     * group; its indexes must match recy_bp positions because the click listener and
     * changeTypeData look items up by position.
     */
    var homePlanList: ArrayList<BloodPre_We_SugarBean>? = null
    /**
     * Banner ads; banner click positions index into this list, so it must stay in step with the
     * image list given to home_vp.
     */
    private var whatAdUpBeans: List<HomeV3DataBean.WhatUpBean>? = null//广告


    override fun getLayoutId(): Int {
        return R.layout.fragment_main_home_v4
    }

    override fun initView() {
        initClick()
        // Each selected page resizes vp_content to that page's content through
        // updateHeightForPosition.
        vp_content.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            /**
             * 当页面发生滚动时触发的事件
             */
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            //当页面选中的时候会出现的事件
            override fun onPageSelected(position: Int) {
                vp_content.updateHeightForPosition(position)
            }

            //当页面状态发生变化的时候
            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The first page is sized here by hand, because ViewPager does not report the initial page
        // through onPageSelected.
        vp_content.updateHeightForPosition(0)
        initWeb()
        // initTab runs last and creates bloodWeightAdapter and bloodTargetAdapter, which
        // loadHomeInfo's callbacks dereference with !!.
        initTab()
    }


    override fun initData() {
        // The banner is only requested while attached to an activity; the order request runs
        // either way and also starts the home data load.
        if (activity != null) {
            loadBannerInfo()
        }
        loadOrderInfo()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so name and avatar changes made on other screens appear when the
        // user returns.
        loadUserInfo()//获取用户个人中心的信息
    }

    override fun regEvent(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginOutMessage(event: Event<*>) {
        when (event.action) {
            "refreshQuez" -> {

            }
            "refreshName" -> {
                // Empty data gives the bare greeting "你好"; otherwise the name follows a full-width
                // comma.
                tv_home_name.text = if (event.data.toString().isEmpty())"你好" else "你好，" + event.data.toString()
            }
            "event_high_pressure_home_data" -> {
                loadHomeInfo()
            }
            "login_to_main" -> {
                // Calling onResume again runs super.onResume and reloads the profile through
                // loadUserInfo.
                onResume()
            }
        }
    }

    /**
     * Maps the order status to orderType: no data gives NONE; isFinish null or "0" with isInputMsg
     * null or "0" gives EDIT, with "1" gives ING; isFinish "1" gives FINISHED; any other value
     * leaves orderType unchanged.
     */
    private fun loadOrderInfo() {
        val api = HealthDataManager.getService()
        api.userOrder
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(object : DefaultObserver<BasicResponse<UserHighPressureRecordBean>>() {
                    public override fun onSuccess(bean: BasicResponse<UserHighPressureRecordBean>) {
                        bean.data?.let {

                        }
                        if (bean.data == null) {
                            orderType = TYPE_BP_NONE
                        } else {
                            bean.data?.let {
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

        // Called right after subscribing, not from the callback, so the home data request runs
        // alongside the order request and does not wait for orderType.
        loadHomeInfo()
    }

    private fun loadBannerInfo() {
        // Reset to empty before the request, so a banner click can't reach ads from an earlier
        // load.
        whatAdUpBeans = mutableListOf()

        val api = HealthDataManager.getService()
        api.listMenus()
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<HomeV3DataBean>>() {
                    public override fun onSuccess(bean: BasicResponse<HomeV3DataBean>?) {
                        val data = bean?.data
                        // The banner container is shown only when at least one ad arrives;
                        // otherwise it is hidden and initBanner is not run.
                        if (null != data?.homePageAd && data.homePageAd.isNotEmpty()) {
                            constraintLayout.visibility = View.VISIBLE
                            whatAdUpBeans = data.homePageAd
                            initBanner()
                        } else {
                            constraintLayout.visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * Builds the image list in the same order as whatAdUpBeans, keeping null imageUrl entries, so
     * positions reported to OnBannerClick map back to the right ad.
     */
    private fun initBanner() {
        val urls:ArrayList<String?> = ArrayList()
        (0 until whatAdUpBeans!!.size).forEach { i ->
            urls.add(whatAdUpBeans!![i].imageUrl)
        }
        home_vp.setImages(urls)
                .setImageLoader(GlideImageLoader())
                .setOnBannerListener(this)
                .start()
        // Slide delay is set after start() with the value 5000.
        home_vp.setDelayTime(5000)
    }


    /**
     * Clears homePlanList and bmidatas, then fills homePlanList in two passes. Example: server
     * list [type 2 top 0, type 1 top 1, type 3 top 0] gives [type 1, type 2, type 3] and loads the
     * chart with "bp". With several pinned items, the chart URL is loaded once for each, and the
     * last one wins.
     */
    private fun loadHomeInfo() {
        homePlanList = ArrayList()
        bmidatas = ArrayList()
        val api = HealthDataManager.getService()
        api.listBloodPressureSugarTargets()
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<List<BloodPre_We_SugarBean>>>() {
                    public override fun onSuccess(bean: BasicResponse<List<BloodPre_We_SugarBean>>) {
                        val helist = bean.data
                        if (helist != null && helist.size > 0) {

                            (0 until helist.size).forEach {
                                val weSugarBean = helist[it]
                                if (weSugarBean.top == "1") {
                                    homePlanList?.add(weSugarBean)
                                    if(weSugarBean.type=="1"){
                                        typert = "bp"
                                    }else if (weSugarBean.type=="2"){
                                        typert = "bg"
                                    }else if(weSugarBean.type=="3"){
                                        typert = "weight"
                                    }
                                    val userLogin = UserManager.getUser()
                                    // The URL carries the logged-in user's ut and the chart key
                                    // chosen just above.
                                    val url = "https://portal.example/html/dhealth-appx-front/BPline?ut=${userLogin.ut}&type=$typert"
                                    wv_home_trend.loadUrl(url)
                                }
                            }

                            (0 until helist.size).forEach {
                                val weSugarBean = helist[it]
                                if (weSugarBean.top == "0") {
                                    homePlanList?.add(weSugarBean)
                                }
                            }
                        }

                        // Runs even when the response is empty, so the row is cleared to the reset
                        // empty list; this needs initTab to have created the adapter.
                        bloodWeightAdapter!!.setNewData(homePlanList)
                        LogUtils.log("daxia" + homePlanList!!.size)
                        // Nested here so it starts after homePlanList is filled, because
                        // addDataToBean reads its first entry.
                        val api =  HealthDataManager.getService()
                        api.healthAttributeData
                                .compose(RxLifecycleUtils.applySchedulers())
                                .subscribe(object : DefaultObserver<BasicResponse<We_Fat_Heart_Bean>>() {
                                    override fun onSuccess(bean: BasicResponse<We_Fat_Heart_Bean>) {
                                        //设置值，
                                        weFatHeartBean = bean.data
                                        val bfpData = weFatHeartBean?.bfpData
                                        // Labels and units must be set before addDataToBean picks
                                        // entries and hands them to the adapter.
                                        initBmiData()
                                        addDataToBean()
                                    }
                                })
                    }

                    // Ends the pull-to-refresh indicator once the targets request completes, after
                    // the base observer has handled the throwable.
                    override fun onFinish(e: Throwable?) {
                        super.onFinish(e)
                        smart_refresh.finishRefresh()
                    }
                })

    }

    private fun loadUserInfo() {
        val sApi = HealthDataManager.getService()
        sApi.userInfoDetail
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<UserInfoData>>() {
                    // Expects bean.data to be non-null. A null or empty name gives the bare
                    // greeting.
                    override fun onSuccess(bean: BasicResponse<UserInfoData>) {
                        val userInfoBean = bean.data
                        tv_home_name.text = if (userInfoBean!!.name.isNullOrEmpty())"你好" else "你好，" + userInfoBean.name

                        // A non-empty avatar is loaded from its URL; otherwise gender "0" shows
                        // the male default image, and any other value, including null, shows the
                        // female one.
                        if (userInfoBean.avatar != null && !TextUtils.isEmpty(userInfoBean.avatar)) {
                            ImageLoader2.loadImage(iv_user, userInfoBean.avatar)
                        } else {
                            if ("0" == userInfoBean.gender) {
                                iv_user.setImageResource(R.drawable.img_male_normal)
                            } else {
                                iv_user.setImageResource(R.drawable.img_femal_normal)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }


    private fun initClick() {
        // cl_quez is the only view registered here; its clicks are handled in onClick.
        cl_quez.singleClick(this)
    }


    /**
     * Queries the order status again at tap time instead of reading orderType. No order or
     * isFinish "1" opens DiseaseManageActivity with one page. isFinish "0" with isInputMsg "0" or
     * "1" opens it with one of two other pages. Every URL carries the user's ut, and other status
     * combinations open nothing.
     */
    private fun getUserHighPressureRecordNew() {
        val api = HealthDataManager.getService()
        api.userOrder
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<UserHighPressureRecordBean>>() {
                    public override fun onSuccess(bean: BasicResponse<UserHighPressureRecordBean>?) {
                        if (bean != null) {
                            val data = bean.data
                            if (data == null || "1" == data.isFinish) {
                                val intent = Intent(activity, DiseaseManageActivity::class.java)
                                val userLogin = UserManager.getUser()
                                intent.putExtra("url", "https://portal.example/html/dhealth-appx-front/buyService?isNative=true&update=true&ut=" + userLogin.ut)
                                startActivity(intent)
                            } else if ("0" == data.isFinish) {
                                when (data.isInputMsg) {
                                    "0" -> {
                                        val intent = Intent(activity, DiseaseManageActivity::class.java)
                                        val userLogin = UserManager.getUser()
                                        intent.putExtra("url", "https://portal.example/html/dhealth-appx-front/supplementaryInfo?isNative=true&ut=" + userLogin.ut)
                                        startActivity(intent)
                                    }

                                    "1" -> {
                                        val intent = Intent(activity, DiseaseManageActivity::class.java)
                                        val userLogin = UserManager.getUser()
                                        intent.putExtra("url", "https://portal.example/html/dhealth-appx-front/planManage?isNative=true&ut=" + userLogin.ut)
                                        startActivity(intent)
                                    }
                                }
                            }
                        }

                    }
                })

    }

    private fun initTab() {
        // A pull reruns loadOrderInfo, which reloads the order status and the home data;
        // loadHomeInfo's onFinish stops the indicator.
        smart_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadOrderInfo()
            }
        })
        fragments.add(ServiceFragment.newInstance(0))
        fragments.add(Health_V4FoodFragment.newInstance(1))
        fragments.add(ExerciseTabFragment.newInstance(2))

        val titleAdapter = TabPagerAdapter(childFragmentManager)
        // Fixed to three iterations, matching the three fragments and titles added above.
        for (i in 0..2) {
            titleAdapter.addFragment(fragments[i], tabTitles[i])
        }
        vp_content.adapter = titleAdapter
        tab_home.setupWithViewPager(vp_content)

        // Kept in a local so the scroll listener can ask it for visible positions.
        val linearlayout = LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
        recy_bp.layoutManager = linearlayout

        // Horizontal scrolling is switched off, so the target row cannot be dragged and only
        // changes when bmidatas is replaced.
        rv_target.layoutManager = object : LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        bloodWeightAdapter = BloodWeightAdapter()
        bloodTargetAdapter = BloodTargetAdapter(_mActivity)


        // Snaps recy_bp so that an item settles in the center after a fling, which the idle-state
        // position check below depends on.
        androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(recy_bp)

        recy_bp.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
//                当前屏幕停止滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取第一个可见view的位置
                    val firstVisiblesItems = linearlayout.findFirstVisibleItemPosition()
                    val lastVisiblesItems = linearlayout.findLastVisibleItemPosition()
                    LogUtil.logInfo("first is $firstVisiblesItems last is $lastVisiblesItems")


                    // Maps the visible range to the selected indicator: 1..2 selects index 2, 0..2
                    // selects index 1, and anything else, e.g. 0..1, selects index 0. Index 2 is
                    // reached only when position 2 is visible, so the list then has at least three
                    // items.
                    if (lastVisiblesItems == 2 && firstVisiblesItems == 1) {
                        changeTypeData(2)
                    } else if (lastVisiblesItems == 2 && firstVisiblesItems == 0) {
                        changeTypeData(1)
                    } else {
                        changeTypeData(0)
                    }
                }


            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })


        //        注册点击事件,点击体重，血糖，血压，
        bloodWeightAdapter!!.setOnItemClickListener { adapter, view, position ->
            var type = homePlanList!![position].type
            when(type){

                "1"->{
                    getUserHighPressureRecordNew()
                }

                "2"->{
                    val oldcode: String = SpUtils.get("family_code", "") as String
                    val intent = Intent(_mActivity, DataChartDetailsActivity::class.java)
                    val userLogin = UserManager.getUser()
                    val url = "https://portal.example/html/dhealth-appx-front/detail3New?ut=" + userLogin.ut + "&&servantCode=" + oldcode
                    val toolbarcolor = "#8BA5F0"
                    val title = "血糖"
                    intent.putExtra("urldata", url)
                    intent.putExtra("toolbarcolor", toolbarcolor)
                    intent.putExtra("title", title)
                    startActivity(intent)
                }

                "3"->{
                    val oldcode: String = SpUtils.get("family_code", "") as String
                    val intent = Intent(_mActivity, DataChartDetailsActivity::class.java)
                    val userLogin = UserManager.getUser()
                    val url = "https://portal.example/html/dhealth-appx-front/weight?ut=" + userLogin.ut + "&&servantCode=" + oldcode
                    val toolbarcolor = "#41C8FF"
                    val title = "体重"
                    intent.putExtra("urldata", url)
                    intent.putExtra("toolbarcolor", toolbarcolor)
                    intent.putExtra("title", title)
                    startActivity(intent)
                }
            }

        }

        // The adapters are attached only after the listeners are set up.
        recy_bp.adapter=bloodWeightAdapter
        rv_target.adapter = bloodTargetAdapter
    }




    /**
     * Calls updateChatView in the loaded chart page with the key for the item's type, then
     * rebuilds bmidatas for that type and pushes it to rv_target. The JavaScript call depends on
     * initWeb having enabled JavaScript and the chart page having loaded. With a null
     * homePlanList, only the existing bmidatas is pushed.
     */
    fun changeTypeData(typeint:Int){
        val weSugarBean = homePlanList?.get(typeint)
        when(weSugarBean?.type){
            "1"->{
                wv_home_trend.loadUrl("javascript:updateChatView('bp')")
            }
            "2"->{
                wv_home_trend.loadUrl("javascript:updateChatView('bg')")
            }
            "3"->{
                wv_home_trend.loadUrl("javascript:updateChatView('weight')");
            }
        }
        weSugarBean?.let { setWefatBean(it.type) }
        bloodTargetAdapter?.setNewData(bmidatas)
    }

    fun addDataToBean() {
        // The first entry of homePlanList, if any, picks which indicator set the target row
        // shows.
        val weSugarBean = homePlanList?.firstOrNull()
        // When homePlanList is empty, bmidatas keeps the empty list set by loadHomeInfo, so the
        // target row is cleared.
        weSugarBean?.let { setWefatBean(it.type) }
        bloodTargetAdapter?.setNewData(bmidatas)
    }






    /**
     * Type "1" yields weight, BMI and heart rate; "2" yields weight, BMI and waist-hip ratio; "3"
     * yields body fat, BMI and basic consumption, in that display order. Null entries are skipped,
     * so the list can hold fewer than three items, and any other type gives an empty list.
     */
    fun setWefatBean(type:String) {
        bmidatas = ArrayList()
        if(type.equals("1")){
            weFatHeartBean?.weightData?.let { bmidatas?.add(it) }
            weFatHeartBean?.bmiData?.let { bmidatas?.add(it) }
            weFatHeartBean?.heartData?.let { bmidatas?.add(it) }
        }else if (type.equals("2")){
            weFatHeartBean?.weightData?.let { bmidatas?.add(it) }
            weFatHeartBean?.bmiData?.let { bmidatas?.add(it) }
            weFatHeartBean?.whrData?.let { bmidatas?.add(it) }
        }else if (type.equals("3")){
            weFatHeartBean?.bfpData?.let { bmidatas?.add(it) }
            weFatHeartBean?.bmiData?.let { bmidatas?.add(it) }
            weFatHeartBean?.basicConsumption?.let { bmidatas?.add(it) }
        }
    }

    /**
     * Writes display names and units into the response objects in place, and forces
     * basicConsumption's change to "0". It must run before setWefatBean reads these entries and
     * does nothing while weFatHeartBean is null.
     */
    fun initBmiData() {
        weFatHeartBean?.bfpData?.name = "体脂率"
        weFatHeartBean?.bfpData?.unit = "%"

        weFatHeartBean?.bmiData?.name = "BMI"
        weFatHeartBean?.bmiData?.unit = ""

        weFatHeartBean?.weightData?.name = "体重"
        weFatHeartBean?.weightData?.unit = "kg"

        weFatHeartBean?.whrData?.name = "腰臀比"
        weFatHeartBean?.whrData?.unit = ""

        weFatHeartBean?.heartData?.name = "心率"
        weFatHeartBean?.heartData?.unit = "次/分"
        weFatHeartBean?.basicConsumption?.unit = "cal"
        weFatHeartBean?.basicConsumption?.name = "基础消耗"
        weFatHeartBean?.basicConsumption?.change = "0"
    }



    fun setWrapContentHeightViewPager(view: View,possition:Int) {
        // Registers a page's view for its position in vp_content, which updateHeightForPosition
        // uses when that page is selected.
        vp_content.setViewForPosition(view, possition)

    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.cl_quez -> {
                    // Records an analytics event before opening the white web view page with the
                    // user's ut.
                    MobclickAgent.onEvent(context, "02_SY_WD")
                    val intent = Intent(_mActivity, CommonWhiteWebViewActivity::class.java)
                    val userLogin = UserManager.getUser()
                    val urlStr = "https://portal.example/html/dhealth-appx-front/smartServiceTest?ut=" + userLogin.ut

                    intent.putExtra("commonwebview_url", urlStr)
                    startActivity(intent)
                }
            }
        }
    }

    //轮播图
    override fun OnBannerClick(position: Int) {
        // The position indexes whatAdUpBeans; nothing opens when the ad has no skipUrl.
        val whtUp = whatAdUpBeans!![position]
        if (whtUp.skipUrl != null && !TextUtils.isEmpty(whtUp.skipUrl)) {
            val intent = Intent(_mActivity, CommonWebViewActivity::class.java)
            intent.putExtra("commonwebview_title", whatAdUpBeans!![position].name)
            intent.putExtra("commonwebview_url", whatAdUpBeans!![position].skipUrl)
            startActivity(intent)
        }
    }

    private fun initWeb() {
        val webSettings = wv_home_trend.settings
        // 禁止https页面加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings.defaultTextEncodingName = "UTF-8"
        // 设置支持JavaScript
        webSettings.javaScriptEnabled = true
        // 开启dom storage
        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        //隐藏缩放控件
        webSettings.displayZoomControls = false
        // 不使用缓存
        webSettings.cacheMode = 2

        webSettings.loadsImagesAutomatically = true//图片是否自动加载
        webSettings.blockNetworkImage = false//网络图片


        webSettings.saveFormData = true
        webSettings.useWideViewPort = true    //将图片调整到适合webview的大小
        webSettings.allowFileAccess = true    //允许访问文件
        webSettings.setAppCacheEnabled(false) //网页缓存
        wv_home_trend.setWebViewClient(object : WebViewClient() {
            override fun onReceivedSslError(webView: WebView, sslErrorHandler: SslErrorHandler, sslError: SslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
            }
        })

        //输出网页控制台日志
        wv_home_trend.setWebChromeClient(object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

                // Page console output goes to the error log under a fixed tag, then the default
                // handling runs.
                TagLogger.logErrorTagged("Health_V4TrendFragment", "consoleMessage===" + consoleMessage.toString() + ", message===" + consoleMessage.message())
                return super.onConsoleMessage(consoleMessage)
            }
        })

    }


    /**
     * The four values loadOrderInfo can assign to orderType.
     */
    companion object {
        const val TYPE_BP_EDIT = "type_bp_edit"
        const val TYPE_BP_ING = "type_bp_ing"
        const val TYPE_BP_FINISHED = "type_bp_finished"
        const val TYPE_BP_NONE = "type_bp_none"
    }
}
