/*
 * Binds rows for plans the user has not started, showing the name, image and description with no
 * status or click handling. The name goes into `item_helath_plan_tv_name`.
 */
package com.galmelix.dhealth.v4.adapter

import android.content.Context
import android.widget.ImageView

import com.vellanor.common.utils.ImageLoader2

import com.galmelix.dhealth.R
import com.galmelix.dhealth.v4.entity.HealthListEntityItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * @desc : 还没有计划
 */
class NoPlanAdapter(layoutResId: Int, context: Context) : BaseQuickAdapter<HealthListEntityItem?, BaseViewHolder>(layoutResId) {
    /**
     * All calls are safe-called, so a null `helper` skips binding and a null `item` passes null
     * values through.
     */
    override fun convert(helper: BaseViewHolder?, item: HealthListEntityItem?) {
        helper?.setText(R.id.item_helath_plan_tv_name, item?.name)

        val img = helper?.getView<ImageView>(R.id.item_health_plan_iv_device)
        ImageLoader2.loadImage(img, item?.imageUrl)
        helper?.setText(R.id.item_health_plan_tv_tip, item?.description)
    }
}
