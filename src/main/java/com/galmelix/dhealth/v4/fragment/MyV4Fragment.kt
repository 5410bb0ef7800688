package com.galmelix.dhealth.v4.fragment

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.vellanor.common.utils.ImageLoader2
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.UserManager
import com.vellanor.common.utils.EventBusUtils
import com.vellanor.common.utils.PermissionRequest

import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.MsgUnreadCountBean
import com.galmelix.dhealth.data.bean.UserInfoData
import com.galmelix.dhealth.foodplan.MedicalReportFragment
import com.galmelix.dhealth.mvp.view.activity.SettingsNewActivity
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity
import com.galmelix.dhealth.mvp.view.fragment.home.v2.IntegralGetFragment
import com.galmelix.dhealth.mvp.view.fragment.my.ContactUsActivity
import com.galmelix.dhealth.mvp.view.fragment.my.FeedbackFragment
import com.galmelix.dhealth.mvp.view.fragment.my.MessageNotificationFragment
import com.galmelix.dhealth.mvp.view.fragment.my.MyReadFragment
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.log.LogUtil as LogUtils2
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

import io.reactivex.functions.Consumer

import java.net.URLEncoder
import java.util.HashMap

import kotlinx.android.synthetic.main.fragmnet_myv4.*

import me.yokeyword.fragmentation.SupportFragment

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.donkingliang.imageselector.utils.ImageSelector

import java.io.File

class MyV4Fragment : BaseFragment2(), View.OnClickListener {

    override fun initView() {
        ll_report.setOnClickListener(this)
        ll_read.setOnClickListener(this)
        ll_score.setOnClickListener(this)
        ll_health_order.setOnClickListener(this)
        ll_conact_us.setOnClickListener(this)
        ll_reback.setOnClickListener(this)
        ll_settings.setOnClickListener(this)
        iv_message.setOnClickListener(this)
        rl_user.setOnClickListener(this)
        ll_my_score.setOnClickListener(this)
    }

    override fun initData() {
        HealthDataManager.getService().userInfoDetail.compose<BasicResponse<UserInfoData>>(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : DefaultObserver<BasicResponse<UserInfoData>>() {
                override fun onSuccess(response: BasicResponse<UserInfoData>?) {
                    val userInfoBean = response!!.data
                    tv_user_name.text = userInfoBean.name
                    // A non-empty avatar is loaded. Otherwise gender "0" gets the male image, and
                    // any other value, including null, gets the female image.
                    if (userInfoBean.avatar != null && !TextUtils.isEmpty(userInfoBean.avatar)) {
                        ImageLoader2.load(iv_user, userInfoBean.avatar)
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
                    LogUtils2.e("LogUtils", "initData, onError,error===$e")
                }
            })
        getMsgTypeCount()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragmnet_myv4
    }

    /**
     * These hold the last unread count per message type. They are never reset, so a type missing
     * from a later response keeps its previous count.
     */
    private var msg_unread_count_0: Int = 0
    private var msg_unread_count_1: Int = 0
    private var msg_unread_count_2: Int = 0
    private var msg_unread_count_3: Int = 0

    private fun getMsgTypeCount() {
        HealthDataManager.getService().listUnreadMessageCounts().compose(RxLifecycleUtils.bindLifecycle()).subscribe(
            object : DefaultObserver<BasicResponse<List<MsgUnreadCountBean>>>() {
                override fun onSuccess(listBasicResponse: BasicResponse<List<MsgUnreadCountBean>>) {
                    for (i in 0 until listBasicResponse.data.size) {
                        val bean = listBasicResponse.data.get(i)
                        // Types other than "0" to "3" are ignored.
                        when (bean.type) {
                            "0" -> {
                                msg_unread_count_0 = bean.count
                            }
                            "1" -> {
                                msg_unread_count_1 = bean.count
                            }
                            "2" -> {
                                msg_unread_count_2 = bean.count
                            }
                            "3" -> {
                                msg_unread_count_3 = bean.count
                            }
                        }

                    }

                    // The dot shows when the four counts add up to more than zero, e.g. 2+0+1+0 =
                    // 3 gives VISIBLE. INVISIBLE keeps the icon's layout space.
                    if (msg_unread_count_0 + msg_unread_count_1 + msg_unread_count_2 + msg_unread_count_3 > 0) {
                        iv_red_dot.visibility = View.VISIBLE
                    } else {
                        iv_red_dot.visibility = View.INVISIBLE
                    }
                }

            })
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            // These branches require the parent fragment to be a SupportFragment. A null parent
            // throws, and the new fragment is pushed onto the parent's stack.
            R.id.iv_message -> (parentFragment as SupportFragment?)!!.start(MessageNotificationFragment.newInstance())
            R.id.ll_reback -> (parentFragment as SupportFragment?)!!.start(FeedbackFragment.newInstance())
            R.id.ll_read -> (parentFragment as SupportFragment?)!!.start(MyReadFragment.newInstance())
            R.id.ll_report -> (parentFragment as SupportFragment?)!!.start(MedicalReportFragment.newInstance())
            R.id.ll_conact_us -> startActivity(Intent(activity, ContactUsActivity::class.java))
            R.id.ll_score -> (parentFragment as SupportFragment?)!!.start(IntegralGetFragment.newInstance())
            R.id.ll_settings -> {

                val intent = Intent(activity, SettingsNewActivity::class.java)
                startActivity(intent)
            }
            R.id.rl_user -> {
                checkPermission()
            }
            R.id.ll_health_order -> {
                val intent = Intent(_mActivity, CommonWebViewActivity::class.java)
                intent.putExtra("commonwebview_title", "")
                val user = UserManager.getUser()
                // The user's ut value is appended as the ut query parameter, so the page gets the
                // current user's value.
                intent.putExtra("commonwebview_url", "https://portal.example/html/dhealth/orderList?ut=" + user.ut)
                startActivity(intent)
            }
            R.id.ll_my_score -> {
                val intent = Intent(_mActivity, CommonWebViewActivity::class.java)
                intent.putExtra("commonwebview_title", "我的健康目标")
                val user = UserManager.getUser()
                intent.putExtra("commonwebview_url", "https://portal.example/html/dhealth-appx-front/targetSettings?ut=" + user.ut)
                startActivity(intent)
            }

            else -> {
            }
        }
    }


    private fun checkPermission() {
        val rxPermissions = PermissionRequest(this)
        // Camera and storage permissions are requested together. The selector opens only when
        // granted is true, and otherwise nothing happens.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(object : Consumer<Boolean> {
            override fun accept(granted: Boolean) {
                // 权限允许状态
                if (granted) {
                    val selector = ImageSelector.builder()
                    selector.setCrop(true)
                    selector.useCamera(true)
                    selector.setSingle(true)
                    selector.canPreview(true)
                    selector.start(this@MyV4Fragment, REQUEST_CODE)
                }
            }
        })
    }

    /**
     * This must match the code checked in onActivityResult.
     */
    val REQUEST_CODE = 115

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handled only for REQUEST_CODE with non-null data. Other request codes fall
        // through to the super call alone.
        if (requestCode == REQUEST_CODE && data != null) {
            val mSelectPath = data.getStringArrayListExtra("select_result")
            val isCameraImage = data.getBooleanExtra("is_camera_image", false)
            Log.d("ImageSelector", "是否是拍照图片：$isCameraImage")
            // Only the first selected path is shown and uploaded. Any further selections are
            // ignored.
            val path = mSelectPath[0]
            ImageLoader2.load(iv_user, path)
            val file =
                File(path)
            val requestFile = RequestBody.create(MediaType.parse("png/png"), file)
            // The file name is URL-encoded as UTF-8 so names with non-ASCII characters can go into
            // the multipart header.
            val encodedFileName = URLEncoder.encode(file.name, "UTF-8")
            val body = MultipartBody.Part.createFormData("file", encodedFileName, requestFile)

            HealthDataManager.getService().uploadFile(body).compose(
                RxLifecycleUtils.bindLifecycle<BasicResponse<Any>>()).subscribe(object : DefaultObserver<BasicResponse<*>>() {
                override fun onSuccess(response: BasicResponse<*>?) {
                    // refreshHeadImage is posted once here, right after the upload.
                    // memberInfoCommit posts it again after the profile reload.
                    EventBusUtils.post(Event<Any>("refreshHeadImage"))
                    // The upload response data is taken to be the stored image URL, which is then
                    // saved as the avatar.
                    memberInfoCommit(response!!.data as String)
                }
            })
        }
    }

    /**
     * Sends {"avatar": url} as JSON. On success it refetches the profile and copies only birth and
     * gender into the cached user before saving it.
     */
    fun memberInfoCommit(url: String) {
        val ageKeyValues = HashMap<String, Any>()
        ageKeyValues["avatar"] = url
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            Gson().toJson(ageKeyValues))
        HealthDataManager.getService().addUserInfo(body).compose(
            RxLifecycleUtils.bindLifecycle(this)).subscribe(object : DefaultObserver<BasicResponse<*>>() {
            override fun onSuccess(response: BasicResponse<*>?) {
                HealthDataManager.getService().userInfoDetail.compose<BasicResponse<UserInfoData>>(RxLifecycleUtils.bindLifecycle())
                    .subscribe(object : DefaultObserver<BasicResponse<UserInfoData>>() {
                        override fun onSuccess(response: BasicResponse<UserInfoData>) {
                            val userInfoBean = response.data
                            val user = UserManager.getUser()
                            user.birth = userInfoBean.birth
                            user.gender = userInfoBean.gender
                            UserManager.saveUser(user)
                            EventBusUtils.post(Event<Any>("refreshHeadImage"))
                        }
                    })
            }
        })
    }

    /**
     * Runs on the main thread because it updates views. "login_to_main" reloads the profile and
     * "refreshName" shows the name from the event data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginOutMessage(event: Event<*>) {
        when (event.action) {
            "login_to_main" -> initData()
            "refreshName" -> {
                tv_user_name.text = event.data.toString()
            }
            else -> {
            }
        }
    }

    override fun regEvent(): Boolean {
        return true
    }
}
