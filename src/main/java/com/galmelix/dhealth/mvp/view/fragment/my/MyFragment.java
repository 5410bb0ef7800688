package com.galmelix.dhealth.mvp.view.fragment.my;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.utils.LogUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MsgUnreadCountBean;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.galmelix.dhealth.foodplan.MedicalReportFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.IntegralGetFragment;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.utils.ClickUtils;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseMvpFragment implements View.OnClickListener {
    private TextView userNameView;
    private ImageView avatarView;
    private ImageView redDotView;
    private ImageView messageView;
    private TextView roleView;
    private TextView pointScoreView;
    private int unreadType0Count = 0;
    private int unreadType1Count = 0;
    private int unreadType2Count = 0;
    private int unreadType3Count = 0;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {
        initViews();
    }

    private void initViews() {
        ImageView iv_slide = findViewById(R.id.iv_slide);
        userNameView = findViewById(R.id.tv_user_name);
        roleView = findViewById(R.id.tv_roles);
        avatarView = findViewById(R.id.iv_user);
        pointScoreView = findViewById(R.id.tv_pointScore);
        redDotView = findViewById(R.id.iv_red_dot);
        messageView = findViewById(R.id.iv_message);
        RelativeLayout rl_complete = findViewById(R.id.rl_complete);
        RelativeLayout rl_cancle = findViewById(R.id.rl_cancle);
        RelativeLayout rl_topay = findViewById(R.id.rl_topay);
        RelativeLayout rl_all = findViewById(R.id.rl_all);
        LinearLayout ll_family = findViewById(R.id.ll_family);
        TextView tv_start_score = findViewById(R.id.tv_start_score);
        LinearLayout ll_report = findViewById(R.id.ll_report);
        LinearLayout ll_read = findViewById(R.id.ll_read);

        iv_slide.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        rl_complete.setOnClickListener(this);
        rl_cancle.setOnClickListener(this);
        rl_topay.setOnClickListener(this);
        rl_all.setOnClickListener(this);
        tv_start_score.setOnClickListener(this);
        ll_report.setOnClickListener(this);
        ll_read.setOnClickListener(this);
        ll_family.setOnClickListener(this);
        pointScoreView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadRoles();
        getMsgTypeCount();
        loadPoints();
    }

    /**
     * 获取用户角色列表
     **/
    private void loadRoles() {
        HealthDataManager.getService().listFamilyMembers().compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<SelectedRoleBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<SelectedRoleBean>> response) {
                        List<SelectedRoleBean> roleBeanList = response.getData();
                        for (int i = 0; i < roleBeanList.size(); i++) {
                            SelectedRoleBean selectedRoleBean = roleBeanList.get(i);
                            if (TextUtils.isEmpty(selectedRoleBean.getCode())) {
                                userNameView.setText(selectedRoleBean.getName());//显示当前角色名称
                                //加载当前角色头像
                                if (selectedRoleBean.getAvatar() == null || TextUtils.isEmpty(selectedRoleBean.getAvatar())) {
                                    if ("0".equals(selectedRoleBean.getGender())) {
                                        //加载男性默认头像
                                        avatarView.setImageResource(R.drawable.img_male_normal);
                                    } else {
                                        //加载女性默认头像
                                        avatarView.setImageResource(R.drawable.img_femal_normal);
                                    }
                                } else {
                                    ImageLoader2.loadAvatar(avatarView, selectedRoleBean.getAvatar());
                                }

                                if (!TextUtils.isEmpty(selectedRoleBean.getRelationType())) {
                                    String value = "";
                                    switch (selectedRoleBean.getRelationType()) {
                                        case "-1":
                                            value = "本人";
                                            break;
                                        case "1":
                                            value = "父母";
                                            break;
                                        case "2":
                                            value = "配偶";
                                            break;
                                        case "3":
                                            value = "子女";
                                            break;
                                        case "4":
                                            value = "长辈";
                                            break;
                                        case "0":
                                            value = "其他";
                                            break;

                                    }
                                    roleView.setText(value);
                                }
                                boolean flagRole = "-1".equals(selectedRoleBean.getRelationType());
                                if (flagRole) {
                                    roleView.setTextColor(Color.parseColor("#FF10A8E5"));
                                    roleView.setBackgroundResource(R.drawable.renctangle_blue_roles_default);
                                } else {
                                    roleView.setTextColor(Color.parseColor("#FFF5A623"));
                                    roleView.setBackgroundResource(R.drawable.renctangle_yellow_roles_default);
                                }

                            }
                        }

                    }
                });
    }

    private void loadPoints() {
        HealthDataManager.getService().getTotalPoints().compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                String point = (String) response.getData();
                pointScoreView.setText(point);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v.getId())) {
        } else {
            Intent intent = new Intent(_mActivity, CommonWebViewActivity.class);
            switch (v.getId()) {
                case R.id.iv_slide://侧滑
                    ((SupportFragment) getParentFragment()).start(SlidingMenuFragment.newInstance());
                    break;
                case R.id.iv_user://头像
                case R.id.tv_user_name://用户名
                    MobclickAgent.onEvent(_mActivity, "app_WD_gerenxinxi");
                    if (!UserManager.isLogin()) {
                        Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent1);
                    } else {
                        Intent bundle = new Intent(getActivity(), UpdateMemberInfoActivity.class);
                        startActivity(bundle);
                    }

                    break;
                case R.id.iv_message://消息
                    MobclickAgent.onEvent(_mActivity, "app_WD_xiaoxi");
                    if (!UserManager.isLogin()) {
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent2);
                    } else {
                        ((SupportFragment) getParentFragment()).start(MessageNotificationFragment.newInstance());
                    }

                    break;
                case R.id.ll_report://我的报告
                    MobclickAgent.onEvent(_mActivity, "app_WD_wodebaogao");
                    ((SupportFragment) getParentFragment()).start(MedicalReportFragment.newInstance());
                    break;
                case R.id.ll_read://我的阅读
                    MobclickAgent.onEvent(_mActivity, "app_WD_wodejiedu");
                    ((SupportFragment) getParentFragment()).start(MyReadFragment.newInstance());
                    break;
                case R.id.ll_family://家庭成员
                    startActivity(new Intent(getActivity(), MyFmilyMemberActivity.class));
                    break;
                //我的订单
                case R.id.rl_all://全部
                    MobclickAgent.onEvent(_mActivity, "app_WD_wodedingdan");
                    intent.putExtra("commonwebview_title", "");
                    intent.putExtra("commonwebview_url", "https://app.example/html/dhealth-appx-front/orderList?ut=" + UserManager.getUser().getUt());
                    startActivity(intent);
                    break;
                case R.id.rl_cancle://已取消
                    MobclickAgent.onEvent(_mActivity, "app_WD_wodedingdan");
                    intent.putExtra("commonwebview_title", "");
                    intent.putExtra("commonwebview_url", "https://app.example/html/dhealth-appx-front/orderList?ut=" + UserManager.getUser().getUt() + "&status=2");
                    startActivity(intent);
                    break;
                case R.id.rl_complete://以完成
                    MobclickAgent.onEvent(_mActivity, "app_WD_wodedingdan");
                    intent.putExtra("commonwebview_title", "");
                    intent.putExtra("commonwebview_url", "https://app.example/html/dhealth-appx-front/orderList?ut=" + UserManager.getUser().getUt() + "&status=0");
                    startActivity(intent);
                    break;
                case R.id.rl_topay://待支付
                    MobclickAgent.onEvent(_mActivity, "app_WD_wodedingdan");
                    intent.putExtra("commonwebview_title", "");
                    intent.putExtra("commonwebview_url", "https://app.example/html/dhealth-appx-front/orderList?ut=" + UserManager.getUser().getUt() + "&status=1");
                    startActivity(intent);
                    break;
                case R.id.tv_start_score://查看全部积分详情
                case R.id.tv_pointScore://积分
                    ((SupportFragment) getParentFragment()).start(IntegralGetFragment.newInstance());
                    break;
            }
        }

    }

    /**
     * 获取消息类型的条数
     **/
    private void getMsgTypeCount() {
        HealthDataManager.getService().listUnreadMessageCounts().compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<MsgUnreadCountBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<MsgUnreadCountBean>> response) {
                        for (int i = 0, size = response.getData().size(); i < size; i++) {
                            MsgUnreadCountBean bean = response.getData().get(i);
                            switch (bean.getType()) {
                                case "0":
                                    unreadType0Count = bean.getCount();
                                    break;
                                case "1":
                                    unreadType1Count = bean.getCount();
                                    break;
                                case "2":
                                    unreadType2Count = bean.getCount();
                                    break;
                                case "3":
                                    unreadType3Count = bean.getCount();
                                    break;
                            }
                        }

                        if ((unreadType0Count + unreadType1Count + unreadType2Count + unreadType3Count) > 0) {
                            redDotView.setVisibility(View.VISIBLE);
                        } else {
                            redDotView.setVisibility(View.INVISIBLE);
                        }
                    }

                });
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(Event event) {
        switch (event.getAction()) {
            case "refreshHeadImage":
                LogUtils.log("刷新个人信息");
                initData();
                break;
            case "login":
                LogUtils.log("登录成功");
                MobclickAgent.onProfileSignIn(String.valueOf(UserManager.getUser().getUserId()));
                break;
            case "event_notify_getmissionpoint": //获取最新积分
                loadPoints();
                break;
            case "event_refresh_message_count"://刷新消息列表
                getMsgTypeCount();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadPoints();
        }
    }
}
