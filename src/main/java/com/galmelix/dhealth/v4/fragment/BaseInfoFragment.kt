/*
 * Shows and edits a member's basic profile (name, gender, birthday, height) and, on request, the
 * completion status of five medical-history sections. initView wires the rows and hides the
 * history rows, and initData loads the profile into the text views. Name and height are edited in
 * other activities, and their new values come back as EventBus events handled by
 * onLoginOutMessage. Gender and birthday are picked in place, then memberInfoCommit posts both
 * together, re-reads the profile into UserManager and broadcasts "refreshHeadImage". genderCode is
 * state shared by initData, the gender dialog and memberInfoCommit, so a commit sends whatever
 * code was last loaded or picked.
 */
package com.galmelix.dhealth.v4.fragment

import android.content.Intent
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.vellanor.common.utils.DateUtils2
import com.vellanor.common.utils.EventBusUtils
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.ToastUtils
import com.vellanor.common.utils.UserManager
import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.HistoryDatabean
import com.galmelix.dhealth.data.bean.UserInfoData
import com.galmelix.dhealth.mvp.view.activity.History_Disease_Activity
import com.galmelix.dhealth.mvp.view.fragment.my.InputNameActivity
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.v4.activity.ModifyHeightActivity
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.vellanor.common.widget.dialog.DialogBuilder
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_base_info.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BaseInfoFragment : BaseFragment(), View.OnClickListener {

    /**
     * Gender labels for the dialog; the list index doubles as the gender code, so index 0 means
     * "0" and index 1 means "1", matching the mapping in initData.
     */
    var mPhoneList = ArrayList<String>()

    override fun initView() {
        // Clearing first keeps the list at exactly two entries if initView runs again.
        mPhoneList.clear()
        mPhoneList.add("男")
        mPhoneList.add("女")
        member_name.setOnClickListener(this)
        member_sex.setOnClickListener(this)
        member_birthday.setOnClickListener(this)
        rl_height.setOnClickListener(this)

        // These rows stay hidden here; their status text is still filled by initmedicalHistory
        // when the "event_disease_status" event arrives.
        rl_family_history.visibility = View.GONE
        rl_diseases_history.visibility = View.GONE
        rl_allergic_history.visibility = View.GONE
        rl_medication_history.visibility = View.GONE
        rl_operation_history.visibility = View.GONE
    }

    override fun initData() {
        HealthDataManager.getService().userInfoDetail
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<UserInfoData>>() {
                    override fun onSuccess(response: BasicResponse<UserInfoData>?) {
                        // A null response throws here rather than leaving the views untouched.
                        val userInfoBean = response!!.data
                        member_name_tv.text = userInfoBean.name
                        // With an empty or null height only the name is shown: birthday, height
                        // and gender keep their previous text, and genderCode keeps its previous
                        // value, which is "" before the first successful load.
                        if (userInfoBean.height.isNullOrEmpty()) {
                            return
                        }
                        member_birthday_tv.text = userInfoBean.birth
                        member_height_tv.text = userInfoBean.height
                        genderCode = userInfoBean.gender
                        // Any gender other than "0" or "1" is displayed as 男, while genderCode
                        // still holds the raw server value and is sent back unchanged on the next
                        // commit.
                        when (userInfoBean.gender!!) {
                            "0" -> member_sex_tv.text = "男"
                            "1" -> member_sex_tv.text = "女"
                            else -> member_sex_tv.text = "男"
                        }
                    }

                })
    }

    /**
     * Loads the five history flags and styles each status row the same way. The literal is on the
     * left of each comparison, so a null flag falls into the else branch and shows 已完善 in black;
     * only the exact string "0" shows 未完善 in gray.
     */
    private fun initmedicalHistory() {
        HealthDataManager.getService().medicalHistoryStatus
                .compose(RxLifecycleUtils.bindToFragment(this))
                .subscribe(object : DefaultObserver<BasicResponse<HistoryDatabean>>() {
                    override fun onSuccess(response: BasicResponse<HistoryDatabean>) {
                        val medicalHistoryDataBean = response.data
                        if ("0" == medicalHistoryDataBean.getHISTORY01()) {
                            //未完善
                            tv_family_history_status.text =
                                    "未完善"
                            tv_family_history_status.setTextColor(resources.getColor(R.color.v4_text_gray))
                        } else {
                            //完善
                            tv_family_history_status.text = "已完善"
                            tv_family_history_status.setTextColor(resources.getColor(R.color.v3_text_black))

                        }
                        if ("0" == medicalHistoryDataBean.getHISTORY02()) {
                            //未完善
                            tv_diseases_history_status.text =
                                    "未完善"
                            tv_diseases_history_status.setTextColor(resources.getColor(R.color.v4_text_gray))
                        } else {
                            //完善
                            tv_diseases_history_status.text = "已完善"
                            tv_diseases_history_status.setTextColor(resources.getColor(R.color.v3_text_black))

                        }
                        if ("0" == medicalHistoryDataBean.getHISTORY03()) {
                            //未完善
                            tv_allergic_history_status
                                    .text = "未完善"
                            tv_allergic_history_status
                                    .setTextColor(resources.getColor(R.color.v4_text_gray))
                        } else {
                            //完善
                            tv_allergic_history_status.text = "已完善"
                            tv_allergic_history_status.setTextColor(resources.getColor(R.color.v3_text_black))

                        }
                        if ("0" == medicalHistoryDataBean.getHISTORY04()) {
                            //未完善
                            tv_medication_history_status
                                    .text = "未完善"
                            tv_medication_history_status
                                    .setTextColor(resources.getColor(R.color.v4_text_gray))
                        } else {
                            //完善
                            tv_medication_history_status.text = "已完善"
                            tv_medication_history_status.setTextColor(resources.getColor(R.color.v3_text_black))
                        }
                        if ("0" == medicalHistoryDataBean.getHISTORY05()) {
                            //未完善
                            tv_operation_history_status.text = "未完善"
                            tv_operation_history_status
                                    .setTextColor(resources.getColor(R.color.v4_text_gray))
                        } else {
                            //完善
                            tv_operation_history_status.text = "已完善"
                            tv_operation_history_status.setTextColor(resources.getColor(R.color.v3_text_black))

                        }
                    }
                })
    }

    /**
     * Layout whose view ids the synthetic imports above resolve.
     */
    override fun getLayoutId(): Int =
            R.layout.fragment_base_info

    /**
     * "0" or "1" after a dialog choice, otherwise the value from the last profile load.
     */
    var genderCode = ""
    override fun onClick(v: View?) {
        // A null view throws here.
        when (v!!.id) {
            R.id.member_name -> {
                // The current name is passed in for editing; the edited name returns through the
                // "refreshName" event, not through an activity result.
                val intent = Intent(_mActivity, InputNameActivity::class.java)
                intent.putExtra("name", member_name_tv.text.toString())
                startActivity(intent)
            }
            // Picking an item updates the label and commits at once, so cancelling the dialog
            // sends nothing.
            R.id.member_sex -> //设置性别
                DialogBuilder(mContext, 4)
                        .setTitle("性别")
                        .setItems(mPhoneList) { index ->
                            when (index) {
                                0 -> genderCode = "0" //性别编号
                                1 -> genderCode = "1"
                            }
                            member_sex_tv.text = mPhoneList[index]
                            memberInfoCommit()
                        }
                        .setCancelText("取消")
                        .show()
            R.id.member_birthday -> {
                //设置生日
                val pvTime = TimePickerBuilder(_mActivity, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        // The selected date is checked by year alone. Both dates are formatted as
                        // yyyy-MM-dd, and the first four characters are taken as the year.
                        val df = SimpleDateFormat("yyyy-MM-dd")//设置日期格式
                        val today = df.format(Date())
                        val nowday = df.format(date)
                        val tTime = Integer.valueOf(today.substring(0, 4))
                        val sTime = Integer.valueOf(nowday.substring(0, 4))
                        // The condition reduces to sTime < tTime. If the current year is Y, any
                        // date in Y-1 passes, even one a few days ago, while any date in Y or
                        // later only shows the toast and leaves the birthday unchanged.
                        if (sTime <= tTime && sTime != tTime) {
                            run {
                                // The displayed text is what memberInfoCommit sends as "birth", so
                                // DateUtils2.format decides the format the server receives.
                                member_birthday_tv.text =
                                        DateUtils2.format(
                                                date
                                        )
                                //所选年份早于今年时提交
                                memberInfoCommit()
                            }
                        } else {
                            ToastUtils.show("您的年龄需要在1岁以上,120岁以下，我们才能更好的为您服务")
                        }
                    }
                }).build()

                // A new picker is built on every click, so it carries no selection over from an
                // earlier one.
                pvTime.show()
            }
            // The new height returns through the "refreshHeight" event, which updates only the
            // display and is not committed from this fragment.
            R.id.rl_height -> startActivity(
                    Intent(_mActivity, ModifyHeightActivity::class.java).putExtra(
                            "height"
                            , member_height_tv.text.toString()
                    )
            )
            // The codes HISTORY01 to HISTORY05 match the getHISTORY01 to getHISTORY05 flags that
            // initmedicalHistory reads for the same rows.
            R.id.rl_family_history -> {
                //家族史
                val intenthistory = Intent(_mActivity, History_Disease_Activity::class.java)
                intenthistory.putExtra("code", "HISTORY01")
                startActivity(intenthistory)
            }
            R.id.rl_diseases_history -> {
                //疾病史
                val intenthistory = Intent(_mActivity, History_Disease_Activity::class.java)
                intenthistory.putExtra("code", "HISTORY02")
                startActivity(intenthistory)
            }
            R.id.rl_allergic_history -> {
                //过敏史
                val intenthistory = Intent(_mActivity, History_Disease_Activity::class.java)
                intenthistory.putExtra("code", "HISTORY03")
                startActivity(intenthistory)
            }
            R.id.rl_medication_history -> {
                //用药史
                val intenthistory = Intent(_mActivity, History_Disease_Activity::class.java)
                intenthistory.putExtra("code", "HISTORY04")
                startActivity(intenthistory)
            }
            R.id.rl_operation_history -> {
                //手术史
                val intenthistory = Intent(_mActivity, History_Disease_Activity::class.java)
                intenthistory.putExtra("code", "HISTORY05")
                startActivity(intenthistory)
            }
        }
    }


    //用户信息提交
    fun memberInfoCommit() {
        // Both fields are always sent together, so changing one resends the other as it stands.
        // Picking 女 while the birthday row shows text B sends {"gender":"1","birth":B}, and B may
        // be layout placeholder text if no birthday was loaded.
        val params = HashMap<String, String>()
        params["gender"] = genderCode //性别编号
        params["birth"] = member_birthday_tv.text.toString()
        val body = RequestBody.create(
                MediaType.parse("application/json"), Gson().toJson(params)
        )
        // The save is tied to the fragment's lifecycle; only its success triggers the follow-up
        // read below.
        HealthDataManager.getService().addUserInfo(body)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<*>>() {
                    override fun onSuccess(t: BasicResponse<*>?) {
                        // Re-reads the profile so the locally stored user takes the server's birth
                        // and gender rather than the values typed here.
                        HealthDataManager.getService().userInfoDetail
                                .compose(RxLifecycleUtils.ioToMainScheduler())
                                .subscribe(object : DefaultObserver<BasicResponse<UserInfoData>>() {
                                    override fun onSuccess(response: BasicResponse<UserInfoData>) {
                                        val userInfoData = response.data
                                        val user = UserManager.getUser()
                                        // Throws if UserManager holds no user.
                                        user!!.birth = userInfoData.birth
                                        user.gender = userInfoData.gender
                                        UserManager.saveUser(user)
                                        // Other subscribers react to this; onLoginOutMessage in
                                        // this fragment has no branch for "refreshHeadImage", so
                                        // it ignores its own broadcast.
                                        EventBusUtils.post(Event<String>("refreshHeadImage"))
                                    }
                                })
                    }
                })

    }

    /**
     * 接收事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginOutMessage(event: Event<*>) {
        // Actions not listed here are ignored. "refreshQuez" and "login_to_main" both reload the
        // profile, so the early return on an empty height applies to them too.
        when (event.action) {
            "refreshHeight" -> {
                // A null payload shows as the text "null", because toString on a null value
                // returns that string.
                member_height_tv.text = event.data.toString()
                EventBusUtils.post(Event<String>("refreshHeadImage"))
            }
            "refreshName" -> member_name_tv.text = event.data.toString()
            "refreshQuez" -> initData()
            /*疾病史情况*/
            "event_disease_status" -> initmedicalHistory()
            /**
             * 登录
             */
            "login_to_main" ->
                initData()
        }
    }

    override fun regEvent(): Boolean {
        return true
    }

}
