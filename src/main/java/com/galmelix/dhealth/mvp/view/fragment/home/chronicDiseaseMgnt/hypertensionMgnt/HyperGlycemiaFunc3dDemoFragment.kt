/*
 * Shows the current user's avatar and name in a header on the glycemia model layout, and the
 * toolbar's back action calls pop() rather than finishing the activity. The avatar is loaded from
 * the user's avatar value when it is set, and otherwise a bundled image is chosen by gender.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.text.TextUtils
import android.view.View

import com.vellanor.common.utils.ImageLoader2
import com.vellanor.common.utils.UserInfoUtils

import com.galmelix.dhealth.R
import com.vellanor.common.base.BaseFragment2
import kotlinx.android.synthetic.main.fragment_high_pressure_glycemia_model.*

open class HyperGlycemiaFunc3dDemoFragment : BaseFragment2() {
    companion object {
        /**
         * Both members return one lazily created instance, so every call gives back the same
         * fragment object.
         */
        fun newInstance() = newInstance
        val newInstance: HyperGlycemiaFunc3dDemoFragment by lazy { HyperGlycemiaFunc3dDemoFragment() }

    }

    override fun initView() {
    }

    override fun initData() {
        toolbar.setNavigationOnClickListener {
            pop()
        }
        member_head_right.visibility = View.GONE

        val user = UserInfoUtils.getUser();

        // TextUtils.isEmpty is true for null as well as empty. When the avatar is missing, any
        // gender other than exactly "0", null included, gets the female image.
        if (TextUtils.isEmpty(user.avatar)) {
            if ("0" == UserInfoUtils.getUser().gender) {
                iv_user_head.setImageResource(R.drawable.img_male_normal)
            } else {
                iv_user_head.setImageResource(R.drawable.img_femal_normal)
            }
        } else {
            ImageLoader2.loadImage(
                iv_user_head,
                UserInfoUtils.getUser().avatar
            )
        }
        tv_user_name.text = UserInfoUtils.getUser().name
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_glycemia_model
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
