/*
 * Builds a tabbed course screen from the categories the server returns for "dhealth". Each
 * category becomes a tab title and a SectionListFragment keyed by the category id. The ViewPager
 * and SlidingTabLayout are wired only after the response arrives. The request's dispose action is
 * stored when it subscribes and run in onDestroy.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.vellanor.common.utils.TabFragmentPagerAdapter;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.CategoryListBean;
import com.galmelix.dhealth.ui.fragment.SectionListFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.flyco.tablayout.SlidingTabLayout;
import com.vellanor.common.base.BaseFragment2;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.HorizontalTabTitle;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.List;

public class MyCoursesActivity extends BaseMvpActivity {

    SlidingTabLayout tab_lesson;
    ViewPager vp_lesson;
    /**
     * titles and mFragments are parallel lists: the same index gives one tab's title and its
     * fragment.
     */
    List<HorizontalTabTitle> titles = new ArrayList<>();
    List<BaseFragment2> mFragments = new ArrayList<>();
    TabFragmentPagerAdapter mFragmentStatePagerAdapter;
    private ImageView iv_back;
    /**
     * Set when the request subscribes; running it disposes that request.
     */
    private Runnable mCancelRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_courses;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        tab_lesson = findViewById(R.id.tab_lesson);
        vp_lesson = findViewById(R.id.vp_lesson);
        initData();
    }

    protected void initData() {
        iv_back.setOnClickListener(v -> {
            finish();
        });
        getCategoryList("dhealth");
    }

    private void getCategoryList(String sys) {
        HealthDataManager.getService().listCategories(sys)
                .compose(RxLifecycleUtils.applySchedulers())
                .doOnSubscribe(d -> mCancelRequest = d::dispose)
                .subscribe(new DefaultObserver<BasicResponse<List<CategoryListBean>>>() {

                    @Override
                    public void onSuccess(BasicResponse<List<CategoryListBean>> response) {
                        LogUtils.log("DAIR--");
                        // With null data, no adapter is set and the screen shows no tabs.
                        if (response.getData() != null) {
                            List<CategoryListBean> list = response.getData();
                            for (CategoryListBean bean : list) {
                                titles.add(new HorizontalTabTitle(bean.getName()));
                                // The numeric id is turned into a string by concatenation, e.g. 12
                                // becomes "12"; the second argument is passed as null.
                                SectionListFragment sectionListFragment = SectionListFragment.newInstance(""+bean.getId(), null);
                                mFragments.add(sectionListFragment);
                            }

                            // The adapter is built once, after both lists are full. setViewPager
                            // comes after setAdapter so the tab layout can read the titles from
                            // the adapter.
                            mFragmentStatePagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), titles, mFragments);
                            vp_lesson.setAdapter(mFragmentStatePagerAdapter);
                            tab_lesson.setViewPager(vp_lesson);
                        }
                    }
                });;
    }

    @Override
    protected void onDestroy() {
        // Cancels before super.onDestroy so a late response does not fill views of a destroyed
        // activity; it is then cleared so it runs only once.
        if (mCancelRequest != null) {
            mCancelRequest.run();
            mCancelRequest = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
