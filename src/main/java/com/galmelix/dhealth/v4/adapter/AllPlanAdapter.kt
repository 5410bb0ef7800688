/*
 * Binds health-plan rows and, on a tap, decides which web page to open in `DiseaseManageActivity`.
 * `convert` fills each row's name, image and description. It styles the status label by
 * `enableStatus`, and only the enabled style gets a click listener. A tap calls
 * `getUserHighPressureRecordNew`, which fetches the user's order. From `data`, `isFinish` and
 * `isInputMsg` it picks a buy-service, supplementary-info or plan-manage page. It passes that page
 * as the "url" extra with the current user's `ut` appended.
 */
package com.galmelix.dhealth.v4.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vellanor.common.config.Constants as PrefKeys
import com.vellanor.common.utils.ImageLoader2
import com.vellanor.common.utils.PreferenceHelper as PreferenceUtils
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.UserManager

import com.galmelix.dhealth.R
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.UserHighPressureRecordBean
import com.galmelix.dhealth.v4.activity.DiseaseManageActivity
import com.galmelix.dhealth.v4.entity.HealthListEntityItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellanor.common.base.BaseApplication
import com.vellanor.common.bean.User
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

/**
 * @desc : 管理的计划列表
 */
class AllPlanAdapter(layoutResId: Int, val context: Context) : BaseQuickAdapter<HealthListEntityItem?, BaseViewHolder>(layoutResId) {

    companion object {
        const val TYPE_BP_NONE = "type_bp_none"
        const val TYPE_BP_ING = "type_bp_ing"
        const val TYPE_BP_EDIT = "type_bp_edit"
        const val TYPE_BP_FINISHED = "type_bp_finished"
    }

    /**
     * `helper` and `item` are nullable, so every call is safe-called. A null `item` leaves the
     * text and image empty instead of failing.
     */
    override fun convert(helper: BaseViewHolder?, item: HealthListEntityItem?) {
        helper?.setText(R.id.item_helath_plan_tv_name, item?.name)
        val imageView = helper?.getView<ImageView>(R.id.item_health_plan_iv_device)
        ImageLoader2.loadImage(imageView, item?.imageUrl)

        helper?.setText(R.id.item_health_plan_tv_tip, item?.description)

        val tv = helper?.getView<TextView>(R.id.item_health_plan_tv_status)

        //enableStatus(开启状态)  0未开启1已开启
        val enableStatus = item?.enableStatus
        // Only the exact string "1" enables the label. "0", null or any other value falls to the
        // grey, non-clickable branch.
        if(enableStatus == "1"){
            tv?.isClickable = true
            tv?.setBackgroundResource(R.drawable.shape_008fff_rd28)
            tv?.setTextColor(Color.WHITE)

            // The destination is not decided at bind time. Each tap runs a fresh request, so the
            // page reflects the order state at the moment of the click.
            tv?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    getUserHighPressureRecordNew()
                }
            })

        }else{
            // Both branches set the background and text colour explicitly, because a recycled row
            // may still carry the previous item's enabled styling.
            tv?.isClickable = false
            tv?.setBackgroundResource(R.drawable.shape_a4a7b2_rd12)
            tv?.setTextColor(Color.parseColor("#A4A7B2"))
        }

    }

    /**
     * The request is composed with `RxLifecycleUtils.bindLifecycle()`. Navigation happens only in
     * `onSuccess`, so a failed request opens nothing. The branches work as follows: null `data` or
     * `isFinish` "1" leads to buy-service. `isFinish` null or "0" with `isInputMsg` null or "0"
     * leads to supplementaryInfo. `isFinish` null or "0" with `isInputMsg` "1" leads to
     * planManage.
     */
    fun getUserHighPressureRecordNew() {
        var type = 0
        HealthDataManager.getService().userOrder
            .compose<BasicResponse<UserHighPressureRecordBean>>(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : DefaultObserver<BasicResponse<UserHighPressureRecordBean>>() {
                public override fun onSuccess(response: BasicResponse<UserHighPressureRecordBean>) {
                    val intent = Intent(context, DiseaseManageActivity::class.java)
                    // A response without `data` is treated like a finished plan: the user is sent
                    // to the buy-service page.
                    if (response.data == null) {
                        type = 0
                        val user3: User = UserManager.getUser()
                        intent.putExtra("url",
                                "https://portal.example/html/dhealth-appx-front/buyService?isNative=true&update=true&ut=" + user3.ut)
                        context?.startActivity(intent)
                    } else {
                        response.data?.let {
                            val isFinish = it.isFinish
                            if(isFinish == "1"){
                                //已完成
                                val user4: User = UserManager.getUser()
                                intent.putExtra("url",
                                        "https://portal.example/html/dhealth-appx-front/buyService?isNative=true&update=true&ut=" + user4.ut)
                                context?.startActivity(intent)
                            }else if(isFinish == null || isFinish == "0"){
                                val isEdit = it.isInputMsg
                                // For example, `isFinish` "0" with `isInputMsg` "1" skips the
                                // supplementary-info page and goes straight to plan management.
                                if(isEdit == null || isEdit == "0"){
                                    //1：填写补充信息
                                    val user2: User = UserManager.getUser()
                                    intent.putExtra("url",
                                            "https://portal.example/html/dhealth-appx-front/supplementaryInfo?isNative=true&ut=" + user2.ut)
                                    context?.startActivity(intent)
                                }else if(isEdit == "1"){
                                    //2:已填，去编辑计划
                                    val user1: User = UserManager.getUser()
                                    intent.putExtra("url",
                                            "https://portal.example/html/dhealth-appx-front/planManage?isNative=true&ut=" + user1.ut)
                                    context?.startActivity(intent)
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * 是否完成
     * @return 3 是完成
     */
    private fun gotoComplete2(): Int {
        // Returns 3 only when the stored `KEY_COMPLETE` preference equals "true". A missing (null)
        // value or any other string leaves the default of 2.
        var flag = 2
        val isComplete = PreferenceUtils.getInstance(BaseApplication.getInstance()).getString(PrefKeys.KEY_COMPLETE)
        if (isComplete != null && "true" == isComplete) {
            flag = 3
        }
        return flag
    }
}
