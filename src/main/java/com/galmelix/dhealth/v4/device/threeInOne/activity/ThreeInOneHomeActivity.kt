/*
 * Hosts a three-tab measurement screen: a ViewPager holding BloodSugarFragment, UricAcidFragment
 * and CholesterolFragment, with a MagicIndicator title strip bound to it. initView wires the help
 * and back buttons, then calls initData, initIndicator and initFragments in that order; initData
 * has to run before initFragments because it picks the page the pager opens on. The starting tab
 * comes from a string "index" extra, or else from the tab saved in private preferences. Every
 * later page selection is written back under the same key, so the next launch reopens that tab.
 */
package com.galmelix.dhealth.v4.device.threeInOne.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.text.TextUtils
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.rxbus.RxBus
import com.galmelix.dhealth.R
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.v4.device.threeInOne.fragment.BloodSugarFragment
import com.galmelix.dhealth.v4.device.threeInOne.fragment.CholesterolFragment
import com.galmelix.dhealth.v4.device.threeInOne.fragment.UricAcidFragment
import com.galmelix.dhealth.v4.extension.singleClick
import com.vellanor.common.base.BaseActivity

import kotlinx.android.synthetic.main.three_in_one_activity_home.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.greenrobot.eventbus.EventBus

class ThreeInOneHomeActivity : BaseActivity() {

    private var videoDialog: Dialog? = null

    private lateinit var sp: SharedPreferences

    override fun getLayoutId(): Int = R.layout.three_in_one_activity_home


    /**
     * Title order must match the order fragments are added in initFragments, because both are
     * looked up by the same index.
     */
    companion object {
        // 频道
        private val CHANNELS = arrayOf("血糖", "尿酸", "总胆固醇")
    }

    /**
     * The navigator adapter reads its tab count and title text from this list.
     */
    val mDataList: List<String> = listOf(*CHANNELS)
    private val mFragments = arrayListOf<Fragment>()
    private var selectIndex: Int = 0
    private var userId: String? = null

    override fun initView() {
        AppUtils.resetStatusBar(this)
        tv_help.singleClick(800) {
            startActivity(Intent(this, ThreeInOneHelpActivity::class.java))
        }

        iv_back.singleClick(800) {
            finish()
        }

        initData()

        initIndicator()

        initFragments()

    }


    private fun initData() {
        // The same preference file and key are read below and written in onPageSelected.
        sp = getSharedPreferences("three_in_one_sp", MODE_PRIVATE)

        // Tab from the intent, otherwise the last one viewed
        if (!TextUtils.isEmpty(intent.getStringExtra("index"))) {
            // A non-empty extra is parsed with toInt, so it has to be a decimal number; 0, 1 or 2
            // picks a tab.
            selectIndex = intent.getStringExtra("index")?.toInt() ?: 0
        } else {
            // Falls back to 0, the first tab, when nothing has been saved yet.
            selectIndex = sp.getInt("three_in_one_tab", 0)
        }
    }


    private fun initFragments() {

        // The add order fixes each page's index, and that index must line up with CHANNELS, the
        // selected colors and the indicator colors.
        mFragments.add(BloodSugarFragment())
        mFragments.add(UricAcidFragment())
        mFragments.add(CholesterolFragment())

        three_in_one_view_pager.adapter = PagerAdapter(supportFragmentManager, mFragments)
        // With three pages, a limit of 3 keeps every page's fragment alive once it is created, so
        // switching tabs does not recreate them.
        three_in_one_view_pager.offscreenPageLimit = 3
        // Set only after the adapter, so selectIndex refers to a page that exists.
        three_in_one_view_pager.currentItem = selectIndex

        three_in_one_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Remember the selected tab for the next visit
                sp.edit().putInt("three_in_one_tab", position).apply()
            }
        })

    }


    private inner class PagerAdapter(fm: FragmentManager, val list: ArrayList<Fragment>)
        : FragmentPagerAdapter(fm) {
        /**
         * Hands back the prebuilt instances from the list instead of creating new fragments.
         */
        override fun getItem(position: Int): Fragment = list[position]

        override fun getCount(): Int = list.size
    }


    private fun initIndicator() {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode, combined with the weight of 1.0 in getTitleWeight, splits the strip width
        // equally among the three titles.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = mDataList.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = mDataList[index]
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.normalColor = Color.parseColor("#989D9F")
                // A tap on a title moves the pager, and the binding at the end of initIndicator
                // then moves the indicator.
                simplePagerTitleView.setOnClickListener {
                    three_in_one_view_pager.currentItem = index
                }
                // Indexes 0 and 1 get their own selected color; any other index, here only the
                // third tab, gets the last one.
                when (index) {
                    0 -> simplePagerTitleView.selectedColor = Color.parseColor("#31BDFF")
                    1 -> simplePagerTitleView.selectedColor = Color.parseColor("#50D486")
                    else -> simplePagerTitleView.selectedColor = Color.parseColor("#FFA73A")
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val linePagerIndicator = LinePagerIndicator(context)
                linePagerIndicator.startInterpolator = AccelerateInterpolator()
                linePagerIndicator.endInterpolator = DecelerateInterpolator(1.6f)
                linePagerIndicator.lineHeight = 2f
                linePagerIndicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                // One line color per tab, in tab order, so the underline color follows the current
                // page.
                linePagerIndicator.setColors(
                    Color.parseColor("#3BC0FF"),
                    Color.parseColor("#50D486"),
                    Color.parseColor("#FFA73A")
                )
                return linePagerIndicator
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1.0f
            }
        }
        three_in_one_magic_indicator.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the navigator, so the titles and the
        // underline track swipes.
        ViewPagerHelper.bind(three_in_one_magic_indicator, three_in_one_view_pager)
    }


    inner class ScaleTransitionPagerTitleView(context: Context) :
        ColorTransitionPagerTitleView(context) {
        /**
         * 13/16 = 0.8125, so with 16sp text an unselected title is drawn at the size of 13sp text.
         */
        private var minScale = 13f / 16f
        override fun onSelected(index: Int, totalCount: Int) {
            super.onSelected(index, totalCount)
            // The paint is bolded only while this title is selected and unbolded in onDeselected.
            paint.isFakeBoldText = true
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            super.onDeselected(index, totalCount)
            paint.isFakeBoldText = false
        }

        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            super.onEnter(index, totalCount, enterPercent, leftToRight)
            // Grows from minScale to full size: at enterPercent 0 the scale is 0.8125, at 0.5 it
            // is 0.8125 + 0.1875·0.5 = 0.90625, and at 1 it is 1.0.
            scaleX = minScale + (1.0f - minScale) * enterPercent
            scaleY = minScale + (1.0f - minScale) * enterPercent
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            super.onLeave(index, totalCount, leavePercent, leftToRight)
            // The reverse of onEnter: at leavePercent 0.5 the scale is 1 − 0.1875·0.5 = 0.90625,
            // and at 1 it reaches 0.8125.
            scaleX = 1.0f + (minScale - 1.0f) * leavePercent
            scaleY = 1.0f + (minScale - 1.0f) * leavePercent
        }
    }




    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }


}
