/*
 * Uses the same layout and header as HyperGlycemiaFunc3dDemoFragment, but here back finishes the
 * whole host activity. Tapping the user info row starts HighPressureMgntHyperGlycemiaFragment on
 * top of this page. The avatar uses the user's avatar value when it is set, and otherwise a
 * bundled image is picked by gender.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.text.TextUtils

import com.vellanor.common.utils.ImageLoader2
import com.vellanor.common.utils.UserInfoUtils

import com.galmelix.dhealth.R
import com.vellanor.common.base.BaseFragment2
import kotlinx.android.synthetic.main.fragment_high_pressure_glycemia_model.*

open class HyperGlycemiaFuncDemoFragment : BaseFragment2() {
    companion object {
        /**
         * Returns one shared, lazily built instance, so each call yields the same fragment.
         */
        fun newInstance() = newInstance
        val newInstance: HyperGlycemiaFuncDemoFragment by lazy { HyperGlycemiaFuncDemoFragment() }

    }

    override fun initView() {
    }

    override fun initData() {
        toolbar.setNavigationOnClickListener {
            _mActivity.finish()
        }
        rl_user_info.setOnClickListener {
            start(HighPressureMgntHyperGlycemiaFragment.newInstance())
        }

        val user = UserInfoUtils.getUser();

        // A null or empty avatar selects the male image only when gender is exactly "0". Any other
        // value, null too, selects the female image.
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
