/*
 * Presents the user's home function modules as swipeable pages in a ViewPager, with one dot
 * indicator per page, plus buttons to edit the module set or close the host activity. bindViews
 * wires the views and calls loadHomeFunctions, which fetches the module list and splits it into
 * one, two or three CustomVpFragment pages before building the dots and the pager adapter. When
 * the "isfrist_addogin" preference reads true, the pager is hidden and Digital_AddUserActivity is
 * started. An "event_hide_add" event makes the pager visible again. The editor button copies the
 * loaded modules into selected Home_Defined_Bean entries and passes them to
 * Custom_App_Module_Activity.
 */
package com.galmelix.dhealth.foodplan;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.vellanor.common.utils.DensityUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Home_Defined_Bean;
import com.galmelix.dhealth.data.bean.Home_Function_Bean;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.mvp.view.activity.Custom_App_Module_Activity;
import com.galmelix.dhealth.mvp.view.activity.Digital_AddUserActivity;
import com.galmelix.dhealth.mvp.view.adapter.FragmentPagerListAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddRecordFragment extends BaseMvpFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout pageIndicator;
    /**
     * Filled only in the module-list onSuccess, then handed to FragmentPagerListAdapter.
     */
    private List<Fragment> pages = new ArrayList<>();
    private ImageView editorButton;
    private ImageView closeButton;
    /**
     * One dot per page, created in createIndicators. onPageSelected indexes into it by page
     * position.
     */
    private ImageView[] indicators;
    /**
     * Set to 1, 2 or 3 in onSuccess before createIndicators reads it to size the dot array.
     */
    private int pageCount = 1;
    /**
     * Set to an empty list before the request and replaced by the response data. If the editor
     * button is tapped before the response arrives, it builds an empty module list.
     */
    private List<Home_Function_Bean> homeFunctions;
    private RelativeLayout outsideLayout;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    public static AddRecordFragment newInstance() {
        AddRecordFragment addrecordFragment = new AddRecordFragment();
        return addrecordFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_record_fragmnet;
    }

    @Override
    protected void initView() {
        bindViews();
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_addReport);
        pageIndicator = (LinearLayout) findViewById(R.id.ll_circlePage);
        editorButton = (ImageView) findViewById(R.id.iv_editor);
        outsideLayout = (RelativeLayout) findViewById(R.id.rl_outclick);
        editorButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        outsideLayout.setOnClickListener(this);
        loadHomeFunctions();
        // Read with a default of true, so the first-run branch is taken until something stores
        // false under this key.
        boolean isfirstAnsys = (Boolean) SpUtils.get("isfrist_addogin", true);
        if (isfirstAnsys) {
            // INVISIBLE hides the pager but keeps its layout space.
            viewPager.setVisibility(View.INVISIBLE);
            startActivity(new Intent(_mActivity, Digital_AddUserActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(Event event) {
        String action = event.getAction();
        switch (action) {
            case "event_hide_add":
                // Sent once the first-run flow no longer needs the pager hidden.
                viewPager.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void loadHomeFunctions() {
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health-api.example/");
        homeFunctions = new ArrayList<>();
        // The subscription is bound to this fragment's lifecycle through RxLifecycleUtils.
        mIdeaApiService.getModuleList()
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<Home_Function_Bean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<Home_Function_Bean>> response) {
                        homeFunctions = response.getData();
                        // Pages are split by count. A list of 0 to 4 modules gives one page. A
                        // list of 5 to 8 gives two pages: the first four modules, then the rest. A
                        // list of 9 or more gives three pages: four, four, and all the remaining
                        // modules. For example, 10 modules split 4/4/2 and 6 modules split 4/2.
                        if (homeFunctions.size() < 5) {
                            pageCount = 1;
                            pages.add(CustomVpFragment.newInstance(homeFunctions));
                        } else if (homeFunctions.size() < 9) {
                            pageCount = 2;
                            List<Home_Function_Bean> home_defined_add1 = new ArrayList<>();
                            List<Home_Function_Bean> home_defined_add2 = new ArrayList<>();
                            for (int i = 0; i < homeFunctions.size(); i++) {
                                Home_Function_Bean bean = homeFunctions.get(i);
                                if (i < 4) {
                                    home_defined_add1.add(bean);
                                } else {
                                    home_defined_add2.add(bean);
                                }

                            }
                            pages.add(CustomVpFragment.newInstance(home_defined_add1));
                            pages.add(CustomVpFragment.newInstance(home_defined_add2));
                        } else {
                            pageCount = 3;
                            List<Home_Function_Bean> home_defined_add1 = new ArrayList<>();
                            List<Home_Function_Bean> home_defined_add2 = new ArrayList<>();
                            List<Home_Function_Bean> home_defined_add3 = new ArrayList<>();
                            for (int i = 0; i < homeFunctions.size(); i++) {
                                Home_Function_Bean bean = homeFunctions.get(i);
                                if (i < 4) {
                                    home_defined_add1.add(bean);
                                } else if (i < 8) {
                                    home_defined_add2.add(bean);
                                } else {
                                    home_defined_add3.add(bean);
                                }

                            }
                            pages.add(CustomVpFragment.newInstance(home_defined_add1));
                            pages.add(CustomVpFragment.newInstance(home_defined_add2));
                            pages.add(CustomVpFragment.newInstance(home_defined_add3));
                        }
                        //初始化指示器
                        createIndicators();
                        //初始化ViewPager
                        FragmentPagerListAdapter adapter = new FragmentPagerListAdapter(getChildFragmentManager(), pages);
                        // The dots are created before the adapter is set, so the indicators array
                        // exists by the time onPageSelected can fire.
                        viewPager.setAdapter(adapter);
                    }
                });

        // Registered right away, before the list arrives. Only onPageSelected acts: it gives the
        // current page's dot the dark gray drawable and every other dot the light gray one.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicators.length; i++) {
                    indicators[position].setBackgroundResource(R.drawable.cicle_gray_indicator);
                    if (position != i) {
                        indicators[i].setBackgroundResource(R.drawable.cicle_light_gray_indicator);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected boolean regEvent() {
        // Opts into the base class's event registration, which onLoginOutMessage needs in order to
        // receive "event_hide_add".
        return true;
    }

    @Override
    protected void initData() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_editor: {
                // Each loaded module is copied field by field and marked selected, since all of
                // them are currently shown.
                List<Home_Defined_Bean> home_function_beans = new ArrayList<>();//需要勾选状态
                for (int i = 0; i < homeFunctions.size(); i++) {
                    Home_Function_Bean home_function_bean = homeFunctions.get(i);
                    Home_Defined_Bean home_defined_bean = new Home_Defined_Bean();
                    home_defined_bean.setSelect(true);
                    home_defined_bean.setModuleName(home_function_bean.getModuleName());
                    home_defined_bean.setModuleCode(home_function_bean.getModuleCode());
                    home_defined_bean.setModuleId(home_function_bean.getModuleId());
                    home_defined_bean.setModuleType(home_function_bean.getModuleType());
                    home_defined_bean.setSequenceNo(home_function_bean.getSequenceNo());
                    home_defined_bean.setUserId(home_function_bean.getUserId());
                    home_function_beans.add(home_defined_bean);
                }
                Intent it = new Intent(_mActivity, Custom_App_Module_Activity.class);
                // The list is an ArrayList, which is Serializable, so the cast holds. The
                // receiving activity must read the same "moudlelist" key.
                it.putExtra("moudlelist", (Serializable) home_function_beans);

                startActivity(it);
            }
            break;
            case R.id.iv_close:
                // The close button and a tap on the outer layout below both finish the host
                // activity.
                _mActivity.finish();
                break;
            case R.id.rl_outclick:
                _mActivity.finish();
                break;
        }
    }

    /**
     * Builds pageCount square dots of 5dp each, with a 5dp left margin on every dot but the first,
     * and adds them to the indicator row. The first dot starts dark gray to match page 0; with
     * three pages the row reads dark, light, light.
     */
    private void createIndicators() {
        indicators = new ImageView[pageCount];
        for (int i = 0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(_mActivity);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(_mActivity, 5), DensityUtils.dp2px(_mActivity, 5));
            if (i != 0) {
                params.leftMargin = DensityUtils.dp2px(_mActivity, 5);
            }

            imageView.setLayoutParams(params);
            indicators[i] = imageView;
            if (i == 0) {
                //默认选中第一张图片
                indicators[i].setBackgroundResource(R.drawable.cicle_gray_indicator);
            } else {
                indicators[i].setBackgroundResource(R.drawable.cicle_light_gray_indicator);
            }
            pageIndicator.addView(indicators[i]);
        }
    }


}
