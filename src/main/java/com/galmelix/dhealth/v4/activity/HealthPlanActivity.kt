/*
 * Shows the user's health plans from a remote service, either grouped into plans in use and plans
 * not in use, or as one full list when none is in use. initView gives each of the three
 * RecyclerViews its own adapter. onResume then calls initData on every return to the screen. The
 * response items are sorted into the ingPlans and noPlans fields by useStatus. Which sections are
 * visible, and which adapters get new data, depends on whether ingPlans ends up empty. The bucket
 * lists are fields kept across reloads, so each successful response clears them before refilling.
 */
package com.galmelix.dhealth.v4.activity

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.utils.LogUtils
import com.galmelix.dhealth.v4.adapter.AllPlanAdapter
import com.galmelix.dhealth.v4.adapter.IngPlanAdapter
import com.galmelix.dhealth.v4.adapter.NoPlanAdapter
import com.galmelix.dhealth.v4.entity.HealthListEntity
import com.galmelix.dhealth.v4.entity.HealthListEntityItem
import com.galmelix.dhealth.v4.extension.lastClickTime
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.vellanor.common.utils.RxLifecycleUtils

class HealthPlanActivity : BaseActivity() {
    /**
     * Nullable because they are only assigned in initView; the success handler reaches them
     * through safe calls.
     */
    var ingPlanAdapter:IngPlanAdapter? = null
    var noPlanAdapter:NoPlanAdapter? = null
    var allPlanAdapter:AllPlanAdapter? = null
    /**
     * Buckets rebuilt from each response: ingPlans gets items whose useStatus is "1", noPlans gets
     * every other item.
     */
    val ingPlans = ArrayList<HealthListEntityItem>()
    val noPlans = ArrayList<HealthListEntityItem>()
    val allPlans = ArrayList<HealthListEntityItem>()
    /**
     * Tag for log lines, taken from the runtime class name.
     */
    private val TAG = this.javaClass.name
    override fun getLayoutId(): Int {
        return R.layout.activity_health_plan
    }

    override fun initView() {
        AppUtils.resetStatusBar(this)
        ingPlanAdapter = IngPlanAdapter(R.layout.item_health_ing_plan, this@HealthPlanActivity)
        noPlanAdapter = NoPlanAdapter(R.layout.item_health_no_plan, this@HealthPlanActivity)
        allPlanAdapter = AllPlanAdapter(R.layout.item_health_all_plan, this@HealthPlanActivity)
        // Each RecyclerView needs a layout manager to lay out items; all three use a vertical
        // LinearLayoutManager.
        findViewById<RecyclerView>(ViewIds.rv_all_plan).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_no_plan).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_plan_ing).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_plan_ing).adapter = ingPlanAdapter
        findViewById<RecyclerView>(ViewIds.rv_no_plan).adapter = noPlanAdapter
        findViewById<RecyclerView>(ViewIds.rv_all_plan).adapter = allPlanAdapter
        val backView: View = findViewById<ImageView>(ViewIds.iv_back)
        // Minimum gap in milliseconds between accepted back clicks; the last accepted time is read
        // and written through the lastClickTime extension property on the view.
        val time = 800L
        // Ignore clicks that follow the previous one within the interval; Checkable views always pass
        backView.setOnClickListener {
            val curTime = System.currentTimeMillis()
            if (curTime - backView.lastClickTime > time || backView is Checkable) {
                backView.lastClickTime = curTime
                finish()
            }
        }
    }

    /**
     * Reloading here rather than in initView re-fetches the plans each time the screen comes back
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        initData()


    }

    private fun initData() {
        // The request is composed with RxLifecycleUtils.bindLifecycle on this activity before
        // subscribing.
        HealthDataManager.getService().listHealthPlans()
            .compose(RxLifecycleUtils.bindLifecycle(this@HealthPlanActivity))
            .subscribe(object : DefaultObserver<BasicResponse<HealthListEntity?>?>() {
                override fun onSuccess(HealthListEntityBasicResponse: BasicResponse<HealthListEntity?>?) {
                    val healthListEntity: HealthListEntity? = HealthListEntityBasicResponse?.data
                    // Clearing first keeps items from an earlier resume from piling up, because
                    // the lists are fields reused across reloads.
                    allPlans.clear()
                    ingPlans.clear()
                    noPlans.clear()
                    healthListEntity?.let {
                        // A null or empty response leaves the buckets cleared but changes neither
                        // view visibility nor adapter data.
                        if (!it.isNullOrEmpty()){
                            it.forEach {
                                // useStatus is compared as a string, so items with statuses "1",
                                // "0" and null go to ingPlans, noPlans and noPlans.
                                if (it.useStatus == "1"){
                                    ingPlans.add(it)
                                }else{
                                    noPlans.add(it)
                                }
                            }
                            LogUtils.logInfoTagged(TAG, "ingPlan===${ ingPlans?.toString()}")
                            // With no plan in use, both grouped sections are hidden and the whole
                            // response goes to rv_all_plan. For example, three items all with
                            // status "0" show as three rows in the full list.
                            if (ingPlans.isNullOrEmpty()){
                                findViewById<ConstraintLayout>(ViewIds.cl_ing).visibility = View.GONE
                                findViewById<ConstraintLayout>(ViewIds.cl_no_plan).visibility = View.GONE
                                findViewById<RecyclerView>(ViewIds.rv_all_plan).visibility = View.VISIBLE
                                allPlanAdapter?.setNewData(healthListEntity)
                                allPlanAdapter?.notifyDataSetChanged()

                            }else{
                                // With at least one plan in use, the grouped sections are shown
                                // and the full list is hidden, so only one presentation is visible
                                // at a time.
                                findViewById<ConstraintLayout>(ViewIds.cl_ing).visibility = View.VISIBLE
                                findViewById<ConstraintLayout>(ViewIds.cl_no_plan).visibility = View.VISIBLE
                                findViewById<RecyclerView>(ViewIds.rv_all_plan).visibility = View.GONE
                                ingPlanAdapter?.setNewData(ingPlans)
                                noPlanAdapter?.setNewData(noPlans)
                                ingPlanAdapter?.notifyDataSetChanged()
                                noPlanAdapter?.notifyDataSetChanged()

                            }
                        }
                    }
                }
            })






    }
}
