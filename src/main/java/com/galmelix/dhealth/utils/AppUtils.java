/*
 * Collects static helpers for the app's screens: package version lookup, a device identifier,
 * status bar styling, screen width, a token query fragment, keyboard hiding, and several dialogs
 * built by hand from layouts. The consent and member-switch dialogs are modal, three quarters of
 * the display wide, and report the user's choice through AgreeListener after dismissing
 * themselves. The three disease dialogs are bottom sheets two fifths of the display high. They
 * show at once and fill their views later, as each asynchronous HealthDataManager response
 * arrives. The one static field, currentDisease, keeps whichever disease-detail response the
 * indicator dialogs received last.
 */
package com.galmelix.dhealth.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Anlys_Disease_Bean;
import com.galmelix.dhealth.data.bean.DiseaseUnityBean;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.galmelix.dhealth.foodplan.MainHomeFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.DiseaseDetailsActivity;
import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.activity.HumanStructorDetailsActivity;
import com.galmelix.dhealth.mvp.view.adapter.v2.Health3DEncyclopediaAdapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.HealthyAnyLysisAdapterNew;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.UserHighPressureRecordBean;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.DiseaseIndicatorFragment;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.ExpertInterpretFragment;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.galmelix.dhealth.v3.activity.AbnormalIndicatorActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v4.activity.DiseaseManageActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseApplication;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and no instance state, so every helper can be called without creating
 * an object.
 */
public class AppUtils {

    /**
     * Starts as an empty bean and is replaced by the first item of each non-empty
     * getDiseaseUnityByCode response in the two indicator dialogs. Because it is static and
     * shared, opening two dialogs in turn leaves it holding whichever response arrived last, which
     * need not belong to the dialog on screen.
     */
    private static DiseaseUnityBean currentDisease = new DiseaseUnityBean();

    /** This package's versionName, the version the update check sends. */
    public static String getVersionName() {
        // Any failure of the lookup, including a missing package entry, is caught and turned into
        // an empty string, so callers get a string rather than an exception.
        try {
            PackageManager manager = BaseApplication.getInstance().getPackageManager();
            return manager.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the integer versionCode as text, e.g. 42 becomes "42". On failure it prints the
     * stack trace and returns a fixed non-numeric message, so a caller that parses the result as a
     * number must handle that case.
     */
    public static String getAppVersionCode() {
        try {
            PackageManager manager = BaseApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            return "不能找到版本号";
        }
    }

    /**
     * The result depends on the running platform level. From API 28 it is the ANDROID_ID setting.
     * Below 28 it is the telephony device id, but only when READ_PHONE_STATE is granted. Without
     * that permission it falls through and returns the empty initial value.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        if (Build.VERSION.SDK_INT >= 28) {
            androidId = Settings.System.getString((context).getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The permission is checked at call time. Requesting it is left to the caller, so a
            // first call before the user grants it yields the empty string.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return TelephonyMgr.getDeviceId();
            }
        }
        return androidId;
    }


    /**
     * Makes the status bar translucent, then asks StatusBarUtils for dark icons. Only when that
     * request returns false is the bar tinted with 0x55ffffff, which is white at alpha 0x55 (85 of
     * 255).
     */
    public static void setStatusBarLightMode(Activity activity) {
        StatusBarUtils.setTranslucentStatus(activity);
        if (!StatusBarUtils.setStatusBarDarkTheme(activity, true)) {
            StatusBarUtils.setStatusBarColor(activity, 0x55ffffff);
        }
    }

    /**
     * Unlike setStatusBarLightMode, this paints an opaque white bar and requests dark icons
     * regardless of the outcome. The boolean result of the dark-icon request is ignored here.
     */
    public static void resetStatusBar(Activity activity) {
        StatusBarUtils.setStatusBarColor(activity, Color.WHITE);
        StatusBarUtils.setStatusBarDarkTheme(activity, true);
    }

    /**
     * Reads the width in pixels from the context's resource display metrics. The value follows
     * that context's current configuration rather than a cached value.
     */
    public static int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }


    /**
     * Builds a query-string fragment, not a full URL. It starts with '&', so it must be appended
     * after an existing '?key=value'. With a stored token "abc" the result is "&ut=abc" followed
     * by a fixed st parameter. With no token saved, ut is present but empty. The token is inserted
     * without URL encoding.
     */
    public static String buildTokenParams(Context context) {
        StringBuilder param = new StringBuilder();
        param.append("&ut=").append(PrefsUtils.getString(context, "token","")).append("&st=").append("mhealth");
        return param.toString();
    }

    /**
     *  显示登录，注册隐私政策弹框
     */
    public static void showPrivacyPolicyDialog(Activity _mActivity, AgreeListener listineer){
        // A new Dialog is built on each call and no reference is kept. It lives until one of the
        // two buttons dismisses it.
        Dialog mDialog = new Dialog(_mActivity);
        // The feature request must come before setContentView further down, because the platform
        // rejects window feature requests once content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(_mActivity).inflate(R.layout.privacy_policy, null);

        TextView tv_prolicy = (TextView) dialogView.findViewById(R.id.tv_prolicy);

        TextView tv_agree = (TextView) dialogView.findViewById(R.id.tv_agree);

        TextView tv_dissagree = (TextView) dialogView.findViewById(R.id.tv_dissagree);

        // Tapping the policy text opens the web activity on the privacy page, passing the page
        // under GCDOCTOR plus a toolbar colour and title as extras. The dialog stays open
        // underneath, so the user returns to it.
        tv_prolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent it = new Intent(_mActivity,GdoctorWebActivity.class);
            String url1 = "https://portal.example/html/dhealth-appx-front/privacy";
            it.putExtra(GdoctorWebActivity.GCDOCTOR, url1);
            it.putExtra("toolbarcolor", "#10A8E5");
            it.putExtra("title", "隐私政策");
            _mActivity.startActivity(it);
            }
        });

        // Underlines characters 0 to 10 of the text supplied by the layout. That text must have at
        // least 11 characters, or setSpan throws IndexOutOfBoundsException. If the wording
        // changes, this end index has to follow it.
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(tv_prolicy.getText().toString());
        UnderlineSpan underlineSpan = new UnderlineSpan();
        style.setSpan(underlineSpan, 0, 11,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_prolicy.setText(style);
        tv_prolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mDialog.setContentView(dialogView);

        // Both buttons dismiss first and then call back, so the listener runs with this dialog
        // already closing and may open another dialog or leave the screen.
        tv_agree.setOnClickListener(view -> {
            mDialog.dismiss();
            listineer.onagree();
        });
        tv_dissagree.setOnClickListener(view -> {
            mDialog.dismiss();
            listineer.disagree();
        });

        // The size and the transparent background are applied after show(). The width is the
        // display width divided by 4 and then multiplied by 3 in integer arithmetic, e.g. 1080
        // gives 270*3 = 810, and 1081 also gives 810.
        mDialog.show();

        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        int mWidth = wm.getDefaultDisplay().getWidth();
        mDialog.getWindow().setLayout(mWidth / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The transparent window background removes the default dialog frame, so only the inflated
        // layout is drawn.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Not cancelable, so back presses and outside taps do nothing. The dialog closes only
        // through the agree and disagree views.
        mDialog.setCancelable(false);
    }

    /**
     *  上传报告隐私政策弹框
     */
    public static void showPrivacyPolicyReportDialog(Activity _mActivity, AgreeListener listineer){
        // Follows the same flow as showPrivacyPolicyDialog and differs only in the inflated
        // layout. The same privacy page opens from the policy text, and the same rule applies: the
        // policy text needs at least 11 characters for the underline.
        Dialog mDialog = new Dialog(_mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(_mActivity).inflate(R.layout.privacy_policy_report, null);

        TextView tv_prolicy = (TextView) dialogView.findViewById(R.id.tv_prolicy);

        TextView tv_agree = (TextView) dialogView.findViewById(R.id.tv_agree);

        TextView tv_dissagree = (TextView) dialogView.findViewById(R.id.tv_dissagree);

        tv_prolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(_mActivity,GdoctorWebActivity.class);
                String url1 = "https://portal.example/html/dhealth-appx-front/privacy";
                it.putExtra(GdoctorWebActivity.GCDOCTOR, url1);
                it.putExtra("toolbarcolor", "#10A8E5");
                it.putExtra("title", "隐私政策");
                _mActivity.startActivity(it);
            }
        });

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(tv_prolicy.getText().toString());
        UnderlineSpan underlineSpan = new UnderlineSpan();
        style.setSpan(underlineSpan, 0, 11,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_prolicy.setText(style);
        tv_prolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // Content is set only after the text has been restyled, so the underlined version is what
        // appears when the dialog shows.
        mDialog.setContentView(dialogView);

        tv_agree.setOnClickListener(view -> {
            mDialog.dismiss();
            listineer.onagree();
        });
        tv_dissagree.setOnClickListener(view -> {
            mDialog.dismiss();
            listineer.disagree();
        });

        // Sized, given a transparent background and made non-cancelable exactly as in
        // showPrivacyPolicyDialog, so the user must answer through one of the two buttons.
        mDialog.show();

        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        int mWidth = wm.getDefaultDisplay().getWidth();
        mDialog.getWindow().setLayout(mWidth / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mDialog.setCancelable(false);
    }

    /**
     *  切换家庭成员角色确认弹框
     */
    public static void showChangeMemberDialog(Activity _mActivity , SelectedRoleBean oldBean,SelectedRoleBean newBean, AgreeListener listineer){
        // Shows the current and the target family member side by side and asks for confirmation.
        // Confirm calls onagree and the close icon calls disagree. The switch itself is left to
        // the caller's listener.
        Dialog mDialog = new Dialog(_mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(_mActivity).inflate(R.layout.change_family_member, null);


        ImageView   iv_imga = (ImageView) dialogView.findViewById(R.id.iv_imga);
        // A non-empty avatar URL is loaded through ImageLoader2. Otherwise a placeholder is chosen
        // by gender: "0" gets the male image and any other value, including null, gets the female
        // image, since "0".equals never throws on null.
        if(oldBean.getAvatar()!=null&&!TextUtils.isEmpty(oldBean.getAvatar())) {
            ImageLoader2.loadImage(iv_imga, oldBean.getAvatar());
        }else{
            if("0".equals(oldBean.getGender())){
                iv_imga.setImageResource(R.drawable.img_male_normal);
            }else{
                iv_imga.setImageResource(R.drawable.img_femal_normal);
            }
        }

        ImageView  iv_imgb = (ImageView) dialogView.findViewById(R.id.iv_imgb);
        // The target member follows the same avatar-or-gender rule as the current one.
        if(newBean.getAvatar()!=null&&!TextUtils.isEmpty(newBean.getAvatar())) {
            ImageLoader2.loadImage(iv_imgb, newBean.getAvatar());
        }else{
            if("0".equals(newBean.getGender())){
                iv_imgb.setImageResource(R.drawable.img_male_normal);
            }else{
                iv_imgb.setImageResource(R.drawable.img_femal_normal);
            }
        }

        ImageView   iv_cloese = (ImageView) dialogView.findViewById(R.id.iv_cloese);

        TextView tv_changemember   = (TextView) dialogView.findViewById(R.id.tv_changemember);

        TextView tv_confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);

        // The prompt is a fixed prefix joined to the target's name by string concatenation, so a
        // null name would appear as the text "null".
        tv_changemember.setText("确认切换角色到"+newBean.getName());

        mDialog.setContentView(dialogView);

        tv_confirm.setOnClickListener(view -> {
            mDialog.dismiss();
            listineer.onagree();
        });
        iv_cloese.setOnClickListener(view -> {
            mDialog.dismiss();
            listineer.disagree();
        });

        // As in the consent dialogs, the width of three quarters of the display and the
        // transparent background are set once the dialog is showing.
        mDialog.show();

        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        int mWidth = wm.getDefaultDisplay().getWidth();
        mDialog.getWindow().setLayout(mWidth / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // With cancel disabled, only the confirm text and the close icon can end this dialog, and
        // each one triggers exactly one of the listener's two methods.
        mDialog.setCancelable(false);
    }




    /**
     * Bottom sheet for one abnormal indicator identified by icdCode. It wires the click handlers
     * first, then sends two independent requests. The disease-list request, filtered for the entry
     * with a matching code, fills the title, question line and indicator list. The disease-detail
     * request fills the introduction, treatment and precaution texts. encylopeDataBeans drives the
     * horizontal 3D body strip.
     */
    public static void showAbnormalIndicatorDialog(Activity _mActivity, String icdCode, BaseMvpFragment fragment,List<EncylopeDataBean> encylopeDataBeans){
        Dialog mDialog = new Dialog(_mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(_mActivity).inflate(R.layout.activity_abnormal_indicator_unity, null);

        RecyclerView recy_abnormal = (RecyclerView) dialogView.findViewById(R.id.recy_abnormal);
        TextView     tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        TextView tv_question_point = (TextView) dialogView.findViewById(R.id.tv_question_point);
        dialogView.findViewById(R.id.rl_diseaName);

        RelativeLayout rl_boinfo_hide = (RelativeLayout) dialogView.findViewById(R.id.rl_boinfo_hide);

        RelativeLayout  rl_3dbody = (RelativeLayout) dialogView.findViewById(R.id.rl_3dbody);

        TextView  tv_disease_click = (TextView) dialogView.findViewById(R.id.tv_disease_click);

        // Each tap sends its own getDiseaseUnityByCode request and opens the details screen from
        // the first item of the response, with detailstype -1. A null or empty data list, or a
        // null first item, leads to nothing. The dialog stays open behind the new screen.
        tv_disease_click.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                HealthDataManager.getService().getDiseaseUnityByCode(icdCode).compose(RxLifecycleUtils.applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse<List<DiseaseUnityBean>>>() {
                            @Override
                            public void onSuccess(BasicResponse<List<DiseaseUnityBean>> response) {
                                if(response.getData()!=null&&response.getData().size()>0){
                                    DiseaseUnityBean    diseaseUnityBean = response.getData().get(0);
                                    if(diseaseUnityBean!=null){
                                        Intent it2 = new Intent(_mActivity, DiseaseDetailsActivity.class);
                                        it2.putExtra("detailsid", diseaseUnityBean.getId());
                                        it2.putExtra("detailstitle",diseaseUnityBean.getName());
                                        it2.putExtra("detailstype", -1);
                                        _mActivity.startActivity(it2);
                                    }
                                }
                            }
                        });




            }
        });

        // The 3D section is visible only when the list has at least one entry. A null list and an
        // empty list both hide it.
        if(encylopeDataBeans!=null&&encylopeDataBeans.size()>0){
            rl_3dbody.setVisibility(View.VISIBLE);
        }else{
            rl_3dbody.setVisibility(View.GONE);
        }

        RecyclerView recy_3dbody = (RecyclerView) dialogView.findViewById(R.id.recy_3dbody);

        TextView  tv_title = (TextView) dialogView.findViewById(R.id.tv_title);

        TextView  tv_more = (TextView) dialogView.findViewById(R.id.tv_more);

        // Closes the dialog, starts the main home fragment through the caller's fragment with
        // request code 2, and posts an event_selected_page event carrying 1 on the event bus.
        tv_more.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                fragment.start(MainHomeFragment.newInstance(),2);
                EventBusUtils.post(new Event("event_selected_page", 1));
            }
        });

        // Closes the dialog and opens the full abnormal indicator screen for the same code, with
        // from set to 0.
        rl_boinfo_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent it = new Intent(_mActivity, AbnormalIndicatorActivity.class);
                it.putExtra("icdCode", icdCode);
                it.putExtra("from", 0);
                _mActivity.startActivity(it);
            }
        });
        TextView     tv_easyintroduce = (TextView) dialogView.findViewById(R.id.tv_easyintroduce);
        TextView     tv_easytreat = (TextView) dialogView.findViewById(R.id.tv_easytreat);
        TextView     tv_easypre = (TextView) dialogView.findViewById(R.id.tv_easypre);

        // The indicator list is vertical. Its adapter is attached later, and only when the
        // disease-list response holds a matching entry that has items.
        recy_abnormal.setLayoutManager(new LinearLayoutManager(_mActivity));

        recy_3dbody.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));
        Health3DEncyclopediaAdapter adapter3d = new Health3DEncyclopediaAdapter();
        // The click handler reads the atlas code from encylopeDataBeans by adapter position. That
        // list must therefore stay unchanged while the dialog is open, so that positions keep
        // pointing at the same entries.
        adapter3d.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent it = new Intent(_mActivity, HumanStructorDetailsActivity.class);
                it.putExtra("atlasCode",  encylopeDataBeans.get(position).getAtlasCode());
                it.putExtra("isFromHome",    true);
                _mActivity.startActivity(it);
            }
        });
        recy_3dbody.setAdapter(adapter3d);
        adapter3d.setNewData(encylopeDataBeans);
        // Fetches every disease group, joins their sub-lists into one list and takes the first
        // entry whose icdCode equals the argument. For example, groups [[A,B],[C]] with the code
        // of C yield C. Groups with null or empty sub-lists are skipped. With no match, or no
        // data, the title, question and list views keep their layout defaults.
        HealthDataManager.getService().getDiseases_old().compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<List<Anlys_Disease_Bean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<Anlys_Disease_Bean>> response) {
                List<Anlys_Disease_Bean.SysDiseaseListBean> sysDiseaseListBeans = new ArrayList<>();
                Anlys_Disease_Bean.SysDiseaseListBean sysDiseaseListBean = null;
                List<Anlys_Disease_Bean> diseaseBeanList = response.getData();
                if(diseaseBeanList !=null&& diseaseBeanList.size()>0) {
                    List<Anlys_Disease_Bean.SysDiseaseListBean> sysDiseaseListBeans1 = new ArrayList<>();
                    for (int i = 0; i < diseaseBeanList.size(); i++) {
                        Anlys_Disease_Bean anlys_disease_bean = diseaseBeanList.get(i);
                        if (anlys_disease_bean.getSysDiseaseList() != null&&anlys_disease_bean.getSysDiseaseList().size()>0) {
                            sysDiseaseListBeans1.addAll(anlys_disease_bean.getSysDiseaseList());
                        }
                    }
                    for(int i=0;i<sysDiseaseListBeans1.size();i++){
                        Anlys_Disease_Bean.SysDiseaseListBean  sbean = sysDiseaseListBeans1.get(i);
                        // equals is called on the argument, so a null icdCode throws here. An
                        // entry with a null code simply fails to match.
                        if(icdCode.equals(sbean.getIcdCode())){
                            sysDiseaseListBean = sbean;
                            break;
                        }
                    }
                    if(sysDiseaseListBean==null){
                        return;
                    }
                    tv_title.setText(sysDiseaseListBean.getDisease());
                    // The question line is a fixed prefix, the disease name and a full-width
                    // question mark. The title view shows the bare name.
                    tv_content.setText("什么是"+sysDiseaseListBean.getDisease()+"？");
                    if(sysDiseaseListBean.getDiseaseItemList()!=null&&sysDiseaseListBean.getDiseaseItemList().size()>0){
                        tv_question_point.setVisibility(View.VISIBLE);
                        List<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean> listBeans = sysDiseaseListBean.getDiseaseItemList();
                        // Each item is given the parent disease name before the adapter receives
                        // the list. This changes the objects inside the response rather than
                        // copies of them.
                        for(int b=0;b<listBeans.size();b++){
                            listBeans.get(b).setDisease(sysDiseaseListBean.getDisease());
                        }
                        HealthyAnyLysisAdapterNew anyLysisDeAdapter = new HealthyAnyLysisAdapterNew(listBeans);
                        recy_abnormal.setAdapter(anyLysisDeAdapter);
                    }else{
                        // With no items, the question prompt is hidden and the list keeps no
                        // adapter, so it shows nothing.
                        tv_question_point.setVisibility(View.GONE);
                    }
                }
            }


            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
            }
        });

        // Runs in parallel with the disease-list request and neither waits on the other, so the
        // text sections and the list may fill in either order.
        HealthDataManager.getService().getDiseaseUnityByCode(icdCode).compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<DiseaseUnityBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<DiseaseUnityBean>> response) {
                        // Only the first item of the response is used. Each of the three texts
                        // goes through replaceHtmlTags when non-empty. An empty text, or an empty
                        // or null data list, shows the same fixed placeholder in the affected
                        // sections.
                        if(response.getData()!=null&&response.getData().size()>0){
                           // Overwrites the shared static field, so later readers see this disease
                           // until another response replaces it.
                           currentDisease=response.getData().get(0);
                            if (!TextUtils.isEmpty(currentDisease.getDescription())) {
                                tv_easyintroduce.setText(replaceHtmlTags(currentDisease.getDescription()));
                            } else {
                                    tv_easyintroduce.setText("暂无");
                            }
                            if (!TextUtils.isEmpty(currentDisease.getTreatment())) {
                                tv_easytreat.setText(replaceHtmlTags(currentDisease.getTreatment()));
                            } else {
                                    tv_easytreat.setText("暂无");
                            }
                            if (!TextUtils.isEmpty(currentDisease.getPrecaution())) {
                                tv_easypre.setText(replaceHtmlTags(currentDisease.getPrecaution()));
                            } else {
                                    tv_easypre.setText("暂无");
                            }
                        }else{
                            tv_easyintroduce.setText("暂无");
                            tv_easytreat.setText("暂无");
                            tv_easypre.setText("暂无");
                        }
                    }
                });

        // Content is set after both requests have been sent. The request callbacks only touch
        // views captured above, which already exist whether or not the dialog is showing yet.
        mDialog.setContentView(dialogView);

        mDialog.show();

        // Uses the full display width and two fifths of its height, multiplying before dividing.
        // For example, a height of 2344 gives 4688/5 = 937, where dividing first would give 468*2
        // = 936.
        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        int mWidth = wm.getDefaultDisplay().getWidth();
        int mheight = wm.getDefaultDisplay().getHeight();
        mDialog.getWindow().setLayout(mWidth, mheight*2/5);

        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Anchored to the bottom edge and, unlike the consent dialogs, cancelable by back press or
        // outside tap.
        mDialog.getWindow().setGravity(Gravity.BOTTOM);

        mDialog.setCancelable(true);
    }

    /**
     * Builds the same bottom sheet, views and requests as showAbnormalIndicatorDialog but needs no
     * fragment. Its "more" action checks the user's service order and opens one of three web pages
     * instead of pushing a fragment.
     */
    public static void showAbnormalIndicatorListDialog(Activity _mActivity, String icdCode,List<EncylopeDataBean> encylopeDataBeans){
        Dialog mDialog = new Dialog(_mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(_mActivity).inflate(R.layout.activity_abnormal_indicator_unity, null);

        RecyclerView recy_abnormal = (RecyclerView) dialogView.findViewById(R.id.recy_abnormal);
        TextView     tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        TextView tv_question_point = (TextView) dialogView.findViewById(R.id.tv_question_point);
        dialogView.findViewById(R.id.rl_diseaName);

        RelativeLayout rl_boinfo_hide = (RelativeLayout) dialogView.findViewById(R.id.rl_boinfo_hide);

        RelativeLayout  rl_3dbody = (RelativeLayout) dialogView.findViewById(R.id.rl_3dbody);

        TextView  tv_disease_click = (TextView) dialogView.findViewById(R.id.tv_disease_click);

        // Same details lookup as in the other indicator dialog: the first item of a fresh
        // getDiseaseUnityByCode response opens the details screen with type -1.
        tv_disease_click.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                HealthDataManager.getService().getDiseaseUnityByCode(icdCode).compose(RxLifecycleUtils.applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse<List<DiseaseUnityBean>>>() {
                            @Override
                            public void onSuccess(BasicResponse<List<DiseaseUnityBean>> response) {
                                if(response.getData()!=null&&response.getData().size()>0){
                                    DiseaseUnityBean    diseaseUnityBean = response.getData().get(0);
                                    if(diseaseUnityBean!=null){
                                        Intent it2 = new Intent(_mActivity, DiseaseDetailsActivity.class);
                                        it2.putExtra("detailsid", diseaseUnityBean.getId());
                                        it2.putExtra("detailstitle",diseaseUnityBean.getName());
                                        it2.putExtra("detailstype", -1);
                                        _mActivity.startActivity(it2);
                                    }
                                }
                            }
                        });




            }
        });

        // The 3D strip is shown only for a non-empty list, as in the other indicator dialog.
        if(encylopeDataBeans!=null&&encylopeDataBeans.size()>0){
            rl_3dbody.setVisibility(View.VISIBLE);
        }else{
            rl_3dbody.setVisibility(View.GONE);
        }

        RecyclerView recy_3dbody = (RecyclerView) dialogView.findViewById(R.id.recy_3dbody);

        TextView  tv_title = (TextView) dialogView.findViewById(R.id.tv_title);

        TextView  tv_more = (TextView) dialogView.findViewById(R.id.tv_more);

        tv_more.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the order request is sent, so while the request
                // is pending, or if it fails, no new screen appears.
                mDialog.dismiss();
                // Branches on the order returned for the current user. No order, or isFinish "1",
                // opens the purchase page. isFinish "0" with isInputMsg "0" opens the
                // supplementary-info page, and with isInputMsg "1" the plan management page. Any
                // other combination opens nothing. Each page URL carries the user's ut token as
                // read when the response arrives.
                HealthDataManager.getService().getUserOrder().compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<UserHighPressureRecordBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<UserHighPressureRecordBean> response) {
                        if (response != null) {
                            UserHighPressureRecordBean data = response.getData();
                            if (data == null||"1".equals(data.isFinish())) {
                                Intent intent = new Intent(_mActivity, DiseaseManageActivity.class);
                                intent.putExtra("url", "https://portal.example/html/dhealth-appx-front/buyService?isNative=true&update=true&ut="+ UserManager.getUserInfo().getUt());
                                _mActivity.startActivity(intent);
                            } else if ("0".equals(data.isFinish())) {
                                if ("0".equals(data.isInputMsg())) {
                                    Intent intent = new Intent(_mActivity,DiseaseManageActivity.class);
                                    intent.putExtra("url","https://portal.example/html/dhealth-appx-front/supplementaryInfo?isNative=true&ut="+UserManager.getUserInfo().getUt());
                                    _mActivity.startActivity(intent);
                                } else if ("1".equals(data.isInputMsg())) {
                                    Intent intent = new Intent(_mActivity,DiseaseManageActivity.class);
                                    intent.putExtra("url","https://portal.example/html/dhealth-appx-front/planManage?isNative=true&ut="+UserManager.getUserInfo().getUt());
                                    _mActivity.startActivity(intent);
                                }
                            }
                        }
                    }
                });
            }
        });

        // Closes the dialog and opens the abnormal indicator screen for this code with from 0, the
        // same route as in showAbnormalIndicatorDialog.
        rl_boinfo_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent it = new Intent(_mActivity, AbnormalIndicatorActivity.class);
                it.putExtra("icdCode", icdCode);
                it.putExtra("from", 0);
                _mActivity.startActivity(it);
            }
        });
        TextView     tv_easyintroduce = (TextView) dialogView.findViewById(R.id.tv_easyintroduce);
        TextView     tv_easytreat = (TextView) dialogView.findViewById(R.id.tv_easytreat);
        TextView     tv_easypre = (TextView) dialogView.findViewById(R.id.tv_easypre);

        recy_abnormal.setLayoutManager(new LinearLayoutManager(_mActivity));

        recy_3dbody.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));
        Health3DEncyclopediaAdapter adapter3d = new Health3DEncyclopediaAdapter();
        // The position index refers into encylopeDataBeans, the same list passed to setNewData
        // just below.
        adapter3d.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent it = new Intent(_mActivity, HumanStructorDetailsActivity.class);
                it.putExtra("atlasCode",  encylopeDataBeans.get(position).getAtlasCode());
                it.putExtra("isFromHome",    true);
                _mActivity.startActivity(it);
            }
        });
        recy_3dbody.setAdapter(adapter3d);
        adapter3d.setNewData(encylopeDataBeans);
        // Uses the same flatten-then-first-match lookup as the other indicator dialog. A null
        // icdCode throws inside the match loop, and no match leaves the views at their defaults.
        HealthDataManager.getService().getDiseases_old().compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<List<Anlys_Disease_Bean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<Anlys_Disease_Bean>> response) {
                List<Anlys_Disease_Bean.SysDiseaseListBean> sysDiseaseListBeans = new ArrayList<>();
                Anlys_Disease_Bean.SysDiseaseListBean sysDiseaseListBean = null;
                List<Anlys_Disease_Bean> diseaseBeanList = response.getData();
                if(diseaseBeanList !=null&& diseaseBeanList.size()>0) {
                    List<Anlys_Disease_Bean.SysDiseaseListBean> sysDiseaseListBeans1 = new ArrayList<>();
                    for (int i = 0; i < diseaseBeanList.size(); i++) {
                        Anlys_Disease_Bean anlys_disease_bean = diseaseBeanList.get(i);
                        if (anlys_disease_bean.getSysDiseaseList() != null&&anlys_disease_bean.getSysDiseaseList().size()>0) {
                            sysDiseaseListBeans1.addAll(anlys_disease_bean.getSysDiseaseList());
                        }
                    }
                    for(int i=0;i<sysDiseaseListBeans1.size();i++){
                        Anlys_Disease_Bean.SysDiseaseListBean  sbean = sysDiseaseListBeans1.get(i);
                        if(icdCode.equals(sbean.getIcdCode())){
                            sysDiseaseListBean = sbean;
                            break;
                        }
                    }
                    if(sysDiseaseListBean==null){
                        return;
                    }
                    tv_title.setText(sysDiseaseListBean.getDisease());
                    tv_content.setText("什么是"+sysDiseaseListBean.getDisease()+"？");
                    if(sysDiseaseListBean.getDiseaseItemList()!=null&&sysDiseaseListBean.getDiseaseItemList().size()>0){
                        tv_question_point.setVisibility(View.VISIBLE);
                        List<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean> listBeans = sysDiseaseListBean.getDiseaseItemList();
                        // Stamps each item with the parent disease name, changing the response
                        // objects before they reach the adapter.
                        for(int b=0;b<listBeans.size();b++){
                            listBeans.get(b).setDisease(sysDiseaseListBean.getDisease());
                        }
                        HealthyAnyLysisAdapterNew anyLysisDeAdapter = new HealthyAnyLysisAdapterNew(listBeans);
                        recy_abnormal.setAdapter(anyLysisDeAdapter);
                    }else{
                        tv_question_point.setVisibility(View.GONE);
                    }
                }
            }


            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
            }
        });

        // Runs in parallel with the list request and also overwrites the shared currentDisease
        // field. Empty sections show the fixed placeholder.
        HealthDataManager.getService().getDiseaseUnityByCode(icdCode).compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<DiseaseUnityBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<DiseaseUnityBean>> response) {
                        if(response.getData()!=null&&response.getData().size()>0){
                            currentDisease=response.getData().get(0);
                            if (!TextUtils.isEmpty(currentDisease.getDescription())) {
                                tv_easyintroduce.setText(replaceHtmlTags(currentDisease.getDescription()));
                            } else {
                                tv_easyintroduce.setText("暂无");
                            }
                            if (!TextUtils.isEmpty(currentDisease.getTreatment())) {
                                tv_easytreat.setText(replaceHtmlTags(currentDisease.getTreatment()));
                            } else {
                                tv_easytreat.setText("暂无");
                            }
                            if (!TextUtils.isEmpty(currentDisease.getPrecaution())) {
                                tv_easypre.setText(replaceHtmlTags(currentDisease.getPrecaution()));
                            } else {
                                tv_easypre.setText("暂无");
                            }
                        }else{
                            tv_easyintroduce.setText("暂无");
                            tv_easytreat.setText("暂无");
                            tv_easypre.setText("暂无");
                        }
                    }
                });

        // The dialog is shown at once. Both responses fill the views whenever they arrive, even
        // after the dialog has been dismissed.
        mDialog.setContentView(dialogView);

        mDialog.show();

        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        int mWidth = wm.getDefaultDisplay().getWidth();
        int mheight = wm.getDefaultDisplay().getHeight();
        // Full width and two fifths of the display height, computed exactly as in the other
        // indicator dialog.
        mDialog.getWindow().setLayout(mWidth, mheight*2/5);

        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mDialog.getWindow().setGravity(Gravity.BOTTOM);

        // Back press and outside taps close this sheet, as in the other indicator dialog.
        mDialog.setCancelable(true);
    }

    /**
     * Lighter bottom sheet for one disease code. Only the indicator list is loaded, from the
     * disease-list request, and each of its three actions dismisses the sheet before navigating
     * away. No title or text sections are filled here, and currentDisease is left unchanged.
     */
    public static void showDiseaseSummaryDialog(Activity _mActivity, String icdCode, BaseMvpFragment fragment){
        Dialog mDialog = new Dialog(_mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(_mActivity).inflate(R.layout.dialog_abnormal_unity, null);

        RecyclerView recy_abnormal = (RecyclerView) dialogView.findViewById(R.id.recy_abnormal);
        TextView  tv_more = (TextView) dialogView.findViewById(R.id.tv_more);

        RelativeLayout rl_boinfo_hide = (RelativeLayout) dialogView.findViewById(R.id.rl_boinfo_hide);

        TextView tv_special = (TextView) dialogView.findViewById(R.id.tv_special);

        tv_more.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // startActivity only queues the launch, so the login_to_main event is posted
                // before the new main activity has been created.
                mDialog.dismiss();
                _mActivity.startActivity(new Intent(_mActivity,MainHomeV3Activity.class));
                EventBusUtils.post(new Event("login_to_main"));

            }
        });

        tv_special.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Starts the expert interpretation fragment through the caller's fragment, with a
                // null argument.
                fragment.start(ExpertInterpretFragment.newInstance(null));
            }
        });

        rl_boinfo_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Starts the indicator fragment for this code with 0 as the second argument, the
                // same value the activity route in the other dialogs passes as from.
                fragment.start(DiseaseIndicatorFragment.newInstance(icdCode, 0));
            }
        });


        recy_abnormal.setLayoutManager(new LinearLayoutManager(_mActivity));
        // Uses the same flatten-then-first-match lookup as the indicator dialogs and the same rule
        // that a null icdCode throws. No match returns early and leaves the list without an
        // adapter.
        HealthDataManager.getService().getDiseases_old().compose(RxLifecycleUtils.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<List<Anlys_Disease_Bean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<Anlys_Disease_Bean>> response) {
                List<Anlys_Disease_Bean.SysDiseaseListBean> sysDiseaseListBeans = new ArrayList<>();
                Anlys_Disease_Bean.SysDiseaseListBean sysDiseaseListBean = null;
                List<Anlys_Disease_Bean> diseaseBeanList = response.getData();
                if(diseaseBeanList !=null&& diseaseBeanList.size()>0) {
                    List<Anlys_Disease_Bean.SysDiseaseListBean> sysDiseaseListBeans1 = new ArrayList<>();
                    for (int i = 0; i < diseaseBeanList.size(); i++) {
                        Anlys_Disease_Bean anlys_disease_bean = diseaseBeanList.get(i);
                        if (anlys_disease_bean.getSysDiseaseList() != null&&anlys_disease_bean.getSysDiseaseList().size()>0) {
                            sysDiseaseListBeans1.addAll(anlys_disease_bean.getSysDiseaseList());
                        }
                    }
                    for(int i=0;i<sysDiseaseListBeans1.size();i++){
                        Anlys_Disease_Bean.SysDiseaseListBean  sbean = sysDiseaseListBeans1.get(i);
                        if(icdCode.equals(sbean.getIcdCode())){
                            sysDiseaseListBean = sbean;
                            break;
                        }
                    }
                    if(sysDiseaseListBean==null){
                        return;
                    }
                    // Without items the list simply stays empty. This layout has no question
                    // prompt to hide.
                    if(sysDiseaseListBean.getDiseaseItemList()!=null&&sysDiseaseListBean.getDiseaseItemList().size()>0){
                        List<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean> listBeans = sysDiseaseListBean.getDiseaseItemList();
                        for(int b=0;b<listBeans.size();b++){
                            listBeans.get(b).setDisease(sysDiseaseListBean.getDisease());
                        }
                        HealthyAnyLysisAdapterNew anyLysisDeAdapter = new HealthyAnyLysisAdapterNew(listBeans);
                        recy_abnormal.setAdapter(anyLysisDeAdapter);
                    }
                }
            }


            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
            }
        });


        // As in the other sheets, the content is set after the request starts, and the list fills
        // in whenever the response arrives.
        mDialog.setContentView(dialogView);

        mDialog.show();

        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        int mWidth = wm.getDefaultDisplay().getWidth();
        int mheight = wm.getDefaultDisplay().getHeight();
        // The sheet takes the full width and two fifths of the height, anchored at the bottom, and
        // can be cancelled by back press or outside tap.
        mDialog.getWindow().setLayout(mWidth, mheight*2/5);

        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mDialog.getWindow().setGravity(Gravity.BOTTOM);

        mDialog.setCancelable(true);
    }

    /**
     * Used by the indicator dialogs to turn HTML fragments from the disease detail into plain
     * multi-line text for a TextView. It never returns null for a non-null input.
     */
    public static String replaceHtmlTags(String content) {
        // The replacements are literal and case-sensitive, and they run in this order. For
        // example, "<p>A<br>B</p>&nbsp;C" becomes "A\nB\n C". Variants not listed, such as "<BR>"
        // or "<br />", are left as they are. A null content throws, which is why callers check
        // TextUtils.isEmpty first.
        return content.replace("<em>", "").replace("</em>", "")
                .replace("<br>", "\n").replace("</br>", "")
                .replace("<br/>", "\n").replace("&nbsp;", " ")
                .replace("<div>", "\n").replace("</div>", "")
                .replace("<p>", "")
                .replace("</p>", "\n");
    }


    /**
     * Hides the keyboard for the window that the view belongs to. A detached view gives a null
     * window token, and then no keyboard is hidden.
     */
    public static void hideSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Callback for the confirmation dialogs. onagree is called for the accepting action and
     * disagree for the declining or close action, each after the dialog has been dismissed.
     */
    public interface  AgreeListener{
        void onagree();
        void    disagree();
    }
}
