/*
 * Shows details for the atlas named by the "atlasCode" extra and lets the user download, update or
 * open its resource packages, or exchange points for it. initView binds the views and list
 * adapters, then requests the details. The success callback stores them in detailsBean and calls
 * fillData, which first runs initTask: it sets the action label from the status given by
 * AbDownloadUtils and queues the FileDownloader tasks that AbDownloadUtils builds. The status
 * field, shared by onClick, the download listener and the exchange callback, decides what a tap on
 * the progress ring does. Finished packages are recorded in the local database, and leaving pauses
 * every download.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.data.bean.StructorDetailsBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.greendao.EncylopeABeanDao;
import com.galmelix.dhealth.greendao.beans.AbCacheBean;
import com.galmelix.dhealth.greendao.dbsupport.AbDownloadUtils;
import com.galmelix.dhealth.mvp.view.adapter.HumanStruCheckVerifyAdapter;
import com.galmelix.dhealth.mvp.view.adapter.HumanStruDiseaseAdapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.Health3DEncyclopediaAdapter;
import com.galmelix.dhealth.utils.ClickUtils;
import com.galmelix.dhealth.utils.FileUtils;
import com.galmelix.dhealth.utils.TextUtil;
import com.galmelix.dhealth.utils.atlas.AtlasEntry;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.galmelix.dhealth.utils.view.RoundedProgressBar;
import com.galmelix.dhealth.v3.activity.unity.CnMedicineUnityActivity;
import com.galmelix.dhealth.v3.activity.unity.StandardHumanBodyActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HumanStructorDetailsActivity extends BaseMvpActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private ImageView iv_headimg;
    private RelativeLayout rl_checkVerify, rl_redisease;
    private TextView tv_activityPoint, tv_introduce, tv_sys, tv_local;
    private RecyclerView recy_3drelated, recy_relate_disease, recy_relate_check;
    private RatingBar ratingBar;
    private Health3DEncyclopediaAdapter adapter3d;
    private HumanStruDiseaseAdapter adapterDisease;
    private HumanStruCheckVerifyAdapter adapterVerifyCheck;
    /**
     * Code of the atlas on this page, read from the intent. It is sent with the details request
     * and compared with each download task's tag, so tasks of other atlases never move this page's
     * progress.
     */
    private String atlasCode;

    private TextView tv_title, tv_subTitle, tv_size, tv_details, tv_download;
    private RoundedProgressBar proring;
    /**
     * Action state from AbDownloadUtils.getAtlasStatus. onClick handles 0, 1, 2 and 4 and sets 3
     * while a queue runs; 3 has no branch in onClick, so taps during waiting or downloading do
     * nothing.
     */
    private int status;

    /**
     * Set only by the details request's success callback; fillData, initTask, the ring click
     * handler and the download listener all read it.
     */
    private StructorDetailsBean detailsBean;
    /**
     * This list and the two below back the three adapters, so onItemClick can turn a tapped
     * position into the bean shown at that row.
     */
    private List<EncylopeDataBean> encyList;
    private List<StructorDetailsBean.RelateDiseaseListBean> listBeans;
    private List<StructorDetailsBean.RelateVeriCheckean> veriCheckeans;

    /**
     * When true, exit posts a refresh event before finishing.
     */
    private boolean isFromHome = false;

    /**
     * One listener serves every task in queueSet. The tasks are built from detailsBean in initTask
     * and are started only by a tap on the ring.
     */
    private FileDownloadListener downloadListener;
    private FileDownloadQueueSet queueSet;
    private List<BaseDownloadTask> tasks;

    /**
     * Log tag used by the file-deletion logs in the update branch.
     */
    private static final String TAG="dwonload";


    @Override
    protected int getLayoutId() {
        return R.layout.human_structor_deatils;
    }

    @Override
    protected com.vellanor.common.base.mvp.BasePresenter createPresenter() {
        // No presenter; network calls go straight through HealthDataManager.
        return null;
    }

    @Override
    protected void initView() {
        atlasCode = getIntent().getStringExtra("atlasCode");
        isFromHome = getIntent().getBooleanExtra("isFromHome", false);

        // When StatusBarUtils.isSupported reports false for this activity, a translucent white
        // (alpha 0x55) status bar colour is set instead.
        StatusBarUtils.setTransparent(this);
        if (!StatusBarUtils.isSupported(this, true)) {
            StatusBarUtils.setColor(this, 0x55FFFFFF);
        }

        // Views and adapters must exist before the request is sent, because its success callback
        // writes straight into them.
        initListiner();
        initRetrofit();

    }


    private void initRetrofit() {
        // Fetches related details for atlasCode with fixed extra arguments, bound to this
        // activity's lifecycle through RxLifecycleUtils. Only onSuccess is overridden, so a failed
        // request leaves the page unfilled, with whatever DefaultObserver itself does.
        HealthDataManager.getService().getAtlasRelatedDetail(atlasCode, "406", "android")
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<StructorDetailsBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<StructorDetailsBean> basicResponse) {
                        detailsBean = basicResponse.getData();
                        fillData();
                    }
                });


    }

    /**
     * A list section is replaced only when its server list is non-null and non-empty, so an absent
     * list leaves that adapter as it was. The check list is the exception: it is rebuilt and
     * handed to its adapter on every call.
     */
    private void fillData() {
        // Category "01" shows the related-check and related-disease blocks; every other category
        // hides them. The same test picks the title in initTask and the viewer activity in
        // onClick.
        if ("01".equals(detailsBean.getCategory())) {
            rl_checkVerify.setVisibility(View.VISIBLE);
            rl_redisease.setVisibility(View.VISIBLE);
        } else {
            rl_checkVerify.setVisibility(View.GONE);
            rl_redisease.setVisibility(View.GONE);
        }

        // initTask runs before the rest of the rendering, so the download queue is prepared as
        // soon as the details arrive.
        initTask();

        // A non-null point value is shown with a suffix label; null shows a fixed label instead.
        if (detailsBean.getPoint() != null) {
            TextUtil.setTextWithSuffix(detailsBean.getPoint(),tv_activityPoint,"活力值");
        }else {
            TextUtil.setTextOrEmpty("免费",tv_activityPoint);
        }

        TextUtil.setTextOrEmpty(detailsBean.getIntroduce(),tv_introduce);
        TextUtil.setTextWithPrefix(detailsBean.getDetail(),tv_details,"详情： ");
        // The span over characters 0 to 3 colours the three-character label of the prefix added
        // just above, leaving out its trailing space. It is skipped for empty text, where an end
        // index of 3 would be out of range.
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(tv_details.getText().toString());
        if (!TextUtils.isEmpty(tv_details.getText().toString())) {
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00A3F0")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_details.setText(style);
        tv_details.setMovementMethod(LinkMovementMethod.getInstance());
        // Precision arrives as a string and is parsed into the star rating; null or empty leaves
        // the bar at its layout value.
        if (detailsBean.getPrecision() != null && !TextUtils.isEmpty(detailsBean.getPrecision())) {
            ratingBar.setRating(Float.valueOf(detailsBean.getPrecision()));
        }
        if (detailsBean.getRelateSystemList() != null && detailsBean.getRelateSystemList().size() > 0) {
            List<String> stringsSys = detailsBean.getRelateSystemList();
            String result = "";
            // Both branches give the same text, for example ["A","B","C"] becomes "A,B,C".
            // String.join needs API 26, so older devices build the string by hand, adding a comma
            // after every item except the last.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tv_sys.setText(String.join(",", stringsSys));

            } else {
                for (int i = 0; i < stringsSys.size(); i++) {
                    if (i == stringsSys.size() - 1) {
                        result = result + stringsSys.get(i);
                    } else {
                        result = result + stringsSys.get(i) + ",";
                    }
                }
                tv_sys.setText(result);
            }

        }

        // Same comma joining as above, applied to the related body parts shown in tv_local.
        if (detailsBean.getRelatePartList() != null && detailsBean.getRelatePartList().size() > 0) {
            List<String> stringsSys = detailsBean.getRelatePartList();
            String result = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tv_local.setText(String.join(",", stringsSys));
            } else {
                for (int i = 0; i < stringsSys.size(); i++) {
                    if (i == stringsSys.size() - 1) {
                        result = result + stringsSys.get(i);
                    } else {
                        result = result + stringsSys.get(i) + ",";
                    }
                }
                tv_local.setText(result);
            }
        }
        // Each related atlas is copied into an EncylopeDataBean holding its name, code and image
        // for the horizontal adapter. encyList keeps them for onItemClick.
        if (detailsBean.getRelateAtlasList() != null && detailsBean.getRelateAtlasList().size() > 0) {
            List<StructorDetailsBean.RelateAtlasListBean> listBeans = detailsBean.getRelateAtlasList();
            encyList = new ArrayList<>();
            for (int i = 0; i < listBeans.size(); i++) {
                EncylopeDataBean encylopeDataBean = new EncylopeDataBean();
                encylopeDataBean.setName(listBeans.get(i).getName());
                encylopeDataBean.setAtlasCode(listBeans.get(i).getAtlasCode());
                encylopeDataBean.setImage(listBeans.get(i).getImage());
                encyList.add(encylopeDataBean);
            }
            adapter3d.setNewData(encyList);
        }

        if (detailsBean.getRelateDiseaseList() != null && detailsBean.getRelateDiseaseList().size() >0) {
            // Assigns the field rather than a local so onItemClick can read it.
            listBeans = detailsBean.getRelateDiseaseList();
            adapterDisease.setNewData(listBeans);
        }
        // Exam items are tagged type 1 and lab items type 0, then merged with exams first.
        // onItemClick passes that tag on as "detailstype".
        veriCheckeans = new ArrayList<>();
        if (detailsBean.getRelateExamList() != null && detailsBean.getRelateExamList().size() >0) {
            List<StructorDetailsBean.RelateVeriCheckean> list1 = detailsBean.getRelateExamList();
            for (int i = 0; i < list1.size(); i++) {
                list1.get(i).setType(1);
            }
            veriCheckeans.addAll(list1);
        }
        if (detailsBean.getRelateLabList() != null && detailsBean.getRelateLabList().size() > 0) {
            List<StructorDetailsBean.RelateVeriCheckean> list2 = detailsBean.getRelateLabList();
            for (int i = 0; i < list2.size(); i++) {
                list2.get(i).setType(0);
            }
            veriCheckeans.addAll(list2);
        }
        adapterVerifyCheck.setNewData(veriCheckeans);
    }

    /**
     * Fills the header, maps the status to the action label and prepares, but does not start, the
     * download queue.
     */
    private void initTask() {
        if (!TextUtils.isEmpty(detailsBean.getImage())){
            ImageLoader2.load(iv_headimg,detailsBean.getImage());
        }
        if ("01".equals(detailsBean.getCategory())) {
            tv_title.setText("人体构造:");
        } else {
            tv_title.setText("经络腧穴:");
        }
        tv_subTitle.setText(detailsBean.getName());
        tv_size.setText(detailsBean.getSize());
        if (("0".equals(detailsBean.getIsCharge()))) {
            status = AbDownloadUtils.getAtlasStatus(detailsBean);
        } else {
            status = AbDownloadUtils.getAtlasStatus(detailsBean);
        }
        // Status values 0 to 4 each have a label; any other value leaves the label from the
        // layout.
        switch (status) {
            case 0:
                tv_download.setText("获取");
                break;
            case 1:
                tv_download.setText("打开");
                break;
            case 2:
                tv_download.setText("更新");
                break;
            case 3:
                tv_download.setText("等待中");
                break;
            case 4:
                tv_download.setText("活力值兑换");

                break;

            default:
                break;
        }

        downloadListener=createListener();

        // All tasks share this listener. Progress is reported at most 100 times per task and no
        // more often than every 100 ms, and a failed task is retried up to 3 times.
        queueSet = new FileDownloadQueueSet(downloadListener);
        queueSet.setCallbackProgressTimes(100);
        queueSet.setCallbackProgressMinInterval(100);
        queueSet.setAutoRetryTimes(3);
        // Turns off FileDownloader's batching of main-thread callbacks, so progress reaches the
        // ring as it is reported.
        FileDownloader.disableAvoidDropFrame();
        tasks =AbDownloadUtils.buildDownloadTasks(detailsBean);
        // downloadTogether only registers the tasks for parallel download; nothing runs until
        // queueSet.start() is called in onClick.
        queueSet.downloadTogether(tasks);


    }

    /**
     * Binds every view. Click handling goes only on the back icon and the progress ring, then the
     * three lists are set up.
     */
    private void initListiner() {

        iv_headimg = findViewById(R.id.iv_headimg);
        rl_checkVerify = findViewById(R.id.rl_checkVerify);
        rl_redisease = findViewById(R.id.rl_redisease);
        tv_activityPoint = findViewById(R.id.tv_activityPoint);
        tv_introduce = findViewById(R.id.tv_introduce);
        tv_sys = findViewById(R.id.tv_sys);
        tv_local = findViewById(R.id.tv_local);
        recy_3drelated = findViewById(R.id.recy_3drelated);
        recy_relate_disease = findViewById(R.id.recy_relate_disease);
        recy_relate_check = findViewById(R.id.recy_relate_check);
        ratingBar = findViewById(R.id.ratingBar);
        ImageView iv_back = findViewById(R.id.iv_back);


        tv_title = findViewById(R.id.tv_title);
        tv_subTitle = findViewById(R.id.tv_subTitle);
        tv_size = findViewById(R.id.tv_size);
        tv_details = findViewById(R.id.tv_details);
        tv_download = findViewById(R.id.tv_download);
        proring = findViewById(R.id.proring);

        iv_back.setOnClickListener(this);
        proring.setOnClickListener(this);

        initRecyView();
    }

    /**
     * The horizontal list holds related atlases and the two vertical lists hold diseases and
     * checks. All three share this activity as item listener, and onItemClick tells them apart by
     * adapter.
     */
    private void initRecyView() {
        recy_3drelated.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter3d = new Health3DEncyclopediaAdapter();
        adapter3d.setOnItemClickListener(this);
        recy_3drelated.setAdapter(adapter3d);

        recy_relate_disease.setLayoutManager(new LinearLayoutManager(this));
        adapterDisease = new HumanStruDiseaseAdapter();
        adapterDisease.setOnItemClickListener(this);
        recy_relate_disease.setAdapter(adapterDisease);

        recy_relate_check.setLayoutManager(new LinearLayoutManager(this));
        adapterVerifyCheck = new HumanStruCheckVerifyAdapter();
        adapterVerifyCheck.setOnItemClickListener(this);
        recy_relate_check.setAdapter(adapterVerifyCheck);


    }

    @Override
    public void onClick(View view) {
        // Drops a repeat tap on the same view within ClickUtils's fast double-click window.
        if (ClickUtils.isFastDoubleClick(view.getId())) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_back:
                exit();
                break;
            case R.id.proring:
                // What a tap on the ring does depends on status. Status 3 has no branch, so taps
                // while a queue is pending or running are ignored.
                switch (status) {
                    //第一步  下载
                    case 0:

                        // Status is set to 3 before the queue starts, so a second tap cannot start
                        // it again.
                        tv_download.setText("等待中.");
                        status = 3;
                        queueSet.start();

                        Log.e("dwonload",detailsBean.getName()+":"+tasks.size()+"条任务开始下载");
                        break;
                    case 1:
                        // Records an analytics event through MobclickAgent before opening the
                        // viewer.
                        MobclickAgent.onEvent(this, "app_BK_rentibaike");

                        Intent it;
                        // Category "01" opens StandardHumanBodyActivity and any other category
                        // opens CnMedicineUnityActivity. Both receive the atlas name and code.
                        if ("01".equals(detailsBean.getCategory())) {
                            it = new Intent(this, StandardHumanBodyActivity.class);
                        } else {
                            it = new Intent(this, CnMedicineUnityActivity.class);
                        }
                        it.putExtra("unity_name", detailsBean.getName());
                        it.putExtra("unity_code", detailsBean.getAtlasCode());
                        startActivity(it);
                        break;
                    case 2:
                        // Update: collects the ab codes of the server's package list, then deletes
                        // the file of every cached row whose code is in it. For example, server
                        // codes [a, b] against cached rows a and c delete only a's file. The rows
                        // themselves stay until completed replaces them.
                        List<EncylopeDataBean.AtlasAbListBean> atlasAbList = detailsBean.getAtlasAbList();
                        EncylopeABeanDao encylopeABeanDao = AppApplication.getInstance().getDaoSession().getEncylopeABeanDao();
                        List<AbCacheBean> encylopeABeans = encylopeABeanDao.loadAll();
                        List<String> codeList=new ArrayList<>();
                        //遍历本地数据库 取出需要删除的文件
                        for (int i = 0; i < atlasAbList.size(); i++) {
                            EncylopeDataBean.AtlasAbListBean atlasAbListBean =atlasAbList.get(i);
                            codeList.add(atlasAbListBean.getAbCode());
                        }
                        for (int j = 0; j < encylopeABeans.size(); j++) {
                            AbCacheBean encylopeABean = (AbCacheBean) encylopeABeans.get(j);
                            if (codeList.contains(encylopeABean.getAbCode())) {
                                Log.e(TAG, "开始删除");
                                //如果  需要删除的code列表  里包含了本地数据库  那么删掉对应的文件
                                FileUtils.deleteFile(encylopeABean.getPath());
                                Log.e(TAG, "删除成功");
                            }
                        }
                        // Same start sequence as status 0, run after the old files are removed.
                        tv_download.setText("等待中.");
                        status = 3;
                        queueSet.start();

                        break;
                    case 4:
                        //活力值兑换
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("commodityCode", detailsBean.getAtlasCode());
                        hashMap.put("point", detailsBean.getPoint());
                        hashMap.put("type", "0");
                        String result = new Gson().toJson(hashMap);
                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
                        HealthDataManager.getService().exchangeByPoints(body).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse basicResponse) {
                                ToastUtils.show("积分兑换成功");
                                status = AbDownloadUtils.getAtlasStatus(detailsBean);
                                switch (status) {
                                    case 0:
                                        tv_download.setText("获取");
                                        break;
                                    case 1:
                                        tv_download.setText("打开");
                                        break;
                                    case 2:
                                        tv_download.setText("更新");
                                        break;
                                    case 3:
                                        tv_download.setText("等待中");
                                        break;
                                    case 4:
                                        tv_download.setText("活力值兑换");

                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                        break;
                }
                break;

        }
    }
    /**
     * Only progress and completed do real work; pending only logs and the rest are empty. Both act
     * only when the task's AtlasEntry tag carries this page's atlas code.
     */
    private FileDownloadListener createListener() {
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d("FileDownloader:pending",soFarBytes+":"+totalBytes);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {


            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                /**
                 * 这个当前 现在的大小 应该是这样的：当前 atlas代码下所有已下载的节点的总和  。。。。。
                 */
                AtlasEntry abPositionBean=(AtlasEntry)task.getTag();
                if (totalBytes!=-1&&detailsBean.getAtlasCode().equals(abPositionBean.getAtlasCode())) {
                    // Adds this task's received bytes to the bytes already finished (currentSize)
                    // and shows the total as a whole percent. For example, 3,000,000 finished plus
                    // 1,000,000 received out of 8,000,000 gives "50%". With tasks running
                    // together, each callback counts only its own task on top of the finished
                    // ones. A totalBytes of -1 is skipped.
                    int cBytes = detailsBean.getCurrentSize()+soFarBytes;
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    String result = numberFormat.format((float)cBytes/detailsBean.getTotalabSize()*100);
                        proring.setMaxProgress(detailsBean.getTotalabSize());
                        proring.setProgress(cBytes);
                        tv_download.setText(result+"%");
                        Log.d("FileDownloader:progress"+abPositionBean.getAtlasCode(),cBytes+":"+detailsBean.getTotalabSize());
                }


            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
               /**
                * 每个下载节点完成下载后  保存该节点信息 到数据库
                */
                AtlasEntry abPositionBean=(AtlasEntry)task.getTag();
                if (detailsBean.getAtlasCode().equals(abPositionBean.getAtlasCode())) {
                    EncylopeDataBean.AtlasAbListBean abListBean=abPositionBean.getAbBean();
                    // The package size string is stripped of "MB", parsed and converted to bytes,
                    // then added to currentSize. For example, "12.5MB" adds 12.5 × 1024 × 1024 =
                    // 13,107,200.
                    int currentNewSize=detailsBean.getCurrentSize()+Math.round(Float.valueOf((abListBean.getSize().replace("MB",""))) * 1024 * 1024);

                    detailsBean.setCurrentSize(currentNewSize);
                    // Saves the finished package with its download path. Existing rows with the
                    // same ab code are deleted first, so the table keeps one row per code, and the
                    // update branch can later find the file by that code.
                    EncylopeABeanDao dao = AppApplication.getInstance().getDaoSession().getEncylopeABeanDao();
                    AbCacheBean bean = new AbCacheBean();
                    bean.setAbCode(abListBean.getAbCode());
                    bean.setAppVersion(abListBean.getAppVersion());
                    bean.setCategory(abListBean.getCategory());
                    bean.setSize(abListBean.getSize());
                    bean.setUrl(abListBean.getUrl());
                    bean.setVersion(abListBean.getVersion());
                    bean.setPath(task.getPath());//保存下载成功的文件地址
                    List<AbCacheBean> listMovieCollect = dao.loadAll();
                    for (int i = 0; i < listMovieCollect.size(); i++) {
                        AbCacheBean bean1=(AbCacheBean) listMovieCollect.get(i);
                        if (abListBean.getAbCode().equals(bean1.getAbCode())) {
                            dao.delete(bean1);
                        }
                    }
                    dao.insert(bean);

                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    // Once the rounded percent passes 99, the label switches to open, the ring
                    // resets and status becomes 1. For example, 7,970,000 of 8,000,000 is 99.6,
                    // which formats as "100" and opens; 7,950,000 gives "99" and does not.
                    String result = numberFormat.format((float)detailsBean.getCurrentSize()/detailsBean.getTotalabSize()*100);
                    if (Integer.valueOf(result)>99) {
                        tv_download.setText("打开");
                        proring.setProgress(0);
                        status= 1;
                    }
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {

            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        };
    }





    /**
     * The back key goes through exit and returns false without reaching super; exit finishes the
     * activity itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Pauses every FileDownloader task in the process, unbinds its service and releases the global
     * monitor before finishing. If the page was opened from home, it posts the home refresh event
     * first.
     */
    private void exit() {
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        FileDownloadMonitor.releaseGlobalMonitor();
        if (isFromHome) {
            EventBusUtils.post(new Event("tohome_baike_refresh"));
        }
        finish();
    }



    /**
     * Chooses the target by which adapter was tapped, and position indexes that adapter's backing
     * list. A related atlas opens a new copy of this page without "isFromHome". Diseases pass type
     * -1 and check items pass their 1 or 0 tag.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter.equals(adapter3d)) {
            Intent it = new Intent(this, HumanStructorDetailsActivity.class);
            it.putExtra("atlasCode", encyList.get(position).getAtlasCode());
            startActivity(it);
        } else if (adapter.equals(adapterDisease)) {
            Intent it = new Intent(this, DiseaseDetailsActivity.class);
            it.putExtra("detailsid", listBeans.get(position).getId());
            it.putExtra("detailstitle", listBeans.get(position).getName());
            it.putExtra("detailstype", -1);
            startActivity(it);
        } else if (adapter.equals(adapterVerifyCheck)) {
            Intent it = new Intent(this, DiseaseDetailsActivity.class);
            it.putExtra("detailsid", veriCheckeans.get(position).getId());
            it.putExtra("detailstitle", veriCheckeans.get(position).getName());
            it.putExtra("detailstype", veriCheckeans.get(position).getType());
            startActivity(it);
        }

    }
}
