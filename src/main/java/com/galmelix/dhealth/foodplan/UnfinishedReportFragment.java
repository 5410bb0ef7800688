/*
 * Shows a report whose recognition is unfinished: organisation, time, optional check name, photo
 * count, and the photos, which open in a zoomable pager when tapped. initView reads the report id,
 * type and status from the arguments, and initData fetches the detail and starts one download
 * thread per photo. A download is saved to the app's external "download" folder only when write
 * permission is held. Each outcome reaches the handler as a message carrying either the saved path
 * or a failure. The handler tracks photoPaths against the expected count photoTotal and fills the
 * adapter once every photo is saved or dropped.
 */
package com.galmelix.dhealth.foodplan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.ReportDetailsBean;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.mvp.view.adapter.Photos_Report_Adapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.net.download.DownloadListener;
import com.vellanor.common.net.download.DownloadUtils;
import com.vellanor.common.widget.pager.ImagePagerDialog;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxLifecycleUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

/**
 * 未识别完成报告单详情页
 */
public class UnfinishedReportFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Placeholder until initView reads the real id; initData relies on initView having run first.
     */
    private long reportId = -1;
    private ImageView backButton;
    private TextView countView;
    private TextView checkNameView;
    private RecyclerView photosRecycler;
    private TextView agencyView;
    private TextView reportTimeView;
    private View divider;
    private LinearLayout checkNameLayout;
    /**
     * Sent to the detail request in its decimal string form.
     */
    private int reportType;
    /**
     * Only passed to the photo adapter's constructor.
     */
    private int reportStatus;
    private Photos_Report_Adapter photosAdapter;//图片
    /**
     * Local paths of saved photos in the order their saves finished, not the order of the photo
     * list; the tap handler indexes this same list.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Photos still expected: set from the reply and lowered by one for each failed download or
     * save; the list is shown when photoPaths reaches it.
     */
    private int photoTotal = 0;

    public static UnfinishedReportFragment newInstance(long reportId, int detailstype,int reportstatus) {
        Bundle bundle = new Bundle();
        bundle.putLong("reportId", reportId);
        bundle.putInt("detailstype", detailstype);
        bundle.putInt("reportstatus",reportstatus);
        UnfinishedReportFragment reportDetailsFragment = new UnfinishedReportFragment();
        reportDetailsFragment.setArguments(bundle);
        return reportDetailsFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.report_unfinish_details;
    }

    @Override
    protected void initView() {
        TextView tv_type = (TextView) findViewById(R.id.tv_type);
        checkNameLayout = (LinearLayout) findViewById(R.id.ll_orcheckname);
        countView = (TextView) findViewById(R.id.tv_count);
        divider = findViewById(R.id.view_line2);
        checkNameView = (TextView) findViewById(R.id.tv_checkName);
        photosRecycler = (RecyclerView) findViewById(R.id.recy_photos);
        reportTimeView = (TextView) findViewById(R.id.tv_report_time);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        agencyView = (TextView) findViewById(R.id.tv_checkOrg);
        reportId = getArguments().getLong("reportId");
        reportType = getArguments().getInt("detailstype");
        reportStatus = getArguments().getInt("reportstatus");
        // Horizontal strip of photo thumbnails.
        photosRecycler.setLayoutManager(new LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false));
        photosAdapter = new Photos_Report_Adapter(reportStatus);
        photosAdapter.setOnItemClickListener(this);
        photosRecycler.setAdapter(photosAdapter);
    }

    @Override
    protected void initData() {
        // Stays up until the reply turns out to have no photos or the handler receives the first
        // photo result.
        showLoading();
        // Builds an API service for the base URL; the request is tied to this fragment's
        // lifecycle.
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health-api.example/");
        mIdeaApiService.getReportDetail(reportId, reportType + "")
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<ReportDetailsBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ReportDetailsBean> response) {
                        ReportDetailsBean reportDetailsBean = response.getData();
                        String type = reportDetailsBean.getType();
                        // Type "0" hides the check-name row and its divider, "1" shows them with
                        // the check name, and any other value leaves them as the layout declares.
                        switch (type) {
                            case "0":
                                checkNameLayout.setVisibility(View.GONE);
                                divider.setVisibility(View.GONE);
                                break;
                            case "1":
                                checkNameView.setText(reportDetailsBean.getCheckName());
                                checkNameLayout.setVisibility(View.VISIBLE);
                                divider.setVisibility(View.VISIBLE);
                                break;
                        }
                        agencyView.setText(reportDetailsBean.getAgencyName());
                        reportTimeView.setText(reportDetailsBean.getReportTime());
                        final List<ReportDetailsBean.PhotoListBean> listBeans = reportDetailsBean.getPhotoList();
                        // Example: three photos show "3张" and set photoTotal to 3 before any
                        // thread starts, so no result message can arrive before the target is
                        // known.
                        countView.setText(listBeans.size() + "张");
                        photoTotal = listBeans.size();
                        // With no photos no message will ever arrive, so the indicator is closed
                        // here.
                        if (photoTotal == 0) {
                            dismissLoading();
                        }

                        // 每张图片在子线程下载，保存后由 handler 在主线程显示
                        for (int index = 0; index < listBeans.size(); index++) {
                            ReportDetailsBean.PhotoListBean photoListBean = listBeans.get(index);
                            // One thread per photo, so results can arrive in any order.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The photo's own url is appended to a fixed endpoint as the
                                    // photoUrl query value.
                                    String url = "https://health-api.example/v1/dhealth-appx-api/report/photo?photoUrl=" + photoListBean.getUrl();
                                    DownloadUtils downloadUtils = new DownloadUtils();
                                    downloadUtils.download(url, new DownloadListener() {
                                        @Override
                                        public void onProgress(int progress) {
                                            LogUtils.debug("--------下载进度：" + progress);
                                            // Progress is posted as what 0, which the handler
                                            // receives but ignores.
                                            Message message = handler.obtainMessage();
                                            message.what = 0;
                                            message.obj = progress;
                                            handler.sendMessage(message);
                                        }

                                        @Override
                                        public void onSuccess(ResponseBody responseBody) {
                                            // Runs on whichever thread DownloadUtils calls back
                                            // on; the saved result reaches the views only through
                                            // the handler.
                                            checkPermissionAndSave(responseBody);//接口正常返回才进行存储
                                            //判断是否在主线程运行
                                            Log.e("onSuccess", "是否在主线程中运行:" + String.valueOf(Looper.getMainLooper() == Looper.myLooper()));
                                        }

                                        @Override
                                        public void onFail(String message) {
                                            // What 3 drops this photo from the expected total,
                                            // so the remaining photos can still be shown.
                                            handler.sendEmptyMessage(3);
                                            Log.e("onFail", "是否在主线程中运行:" + String.valueOf(Looper.getMainLooper() == Looper.myLooper()));
                                        }

                                        // Nothing to do here; success and failure have already
                                        // posted their own message.
                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                }
                            }).start();

                        }
                    }
                });
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment; after the initial count is set, photoPaths and photoTotal
     * change only inside handleMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //下载进度隐藏
                case 0:
                    break;
                //下载完成——图片保存自后加载图片
                case 2:
                    // Case 2 and case 3 messages dismiss the loading indicator.
                    dismissLoading();
                    // Paths are added in arrival order.
                    photoPaths.add((String) msg.obj);
                    // Equal sizes, not a finished loop, trigger display. Example: with photoTotal
                    // 3, one failure lowers it to 2, and the second saved path makes the sizes
                    // equal, in whichever order those messages come.
                    if (photoTotal == photoPaths.size()) {
                        photosAdapter.setNewData(photoPaths);
                    }
                    break;
                //下载或保存失败
                case 3:
                    dismissLoading();
                    // A failure lowers the target, so the last failure can itself complete the
                    // set; if every photo fails, the adapter receives an empty list.
                    photoTotal--;
                    if (photoTotal == photoPaths.size()) {
                        photosAdapter.setNewData(photoPaths);
                    }
                    break;
            }
        }
    };

    /**
     * 权限申请
     */
    private void checkPermissionAndSave(ResponseBody responseBody) {
        // mContext must be an Activity, because it is cast for the permission request.
        if (androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request only asks for permission; this photo is closed and counted as failed at
            // once.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            // Closing the body releases the response, since it will not be read.
            responseBody.close();
            handler.sendEmptyMessage(3);
        } else {
            saveFile(responseBody);
        }
    }

    /**
     * 将InputStream转换成本地文件
     */
    private void saveFile(ResponseBody responseBody) {
        // The file name is a random UUID plus ".jpg".
        String saveName = UUID.randomUUID() + ".jpg";
        // Each photo gets a fresh random name inside the app's own external files folder
        // "download".
        File downloadFile = new File(_mActivity.getExternalFilesDir("download"), saveName);
        // try-with-resources closes the streams on every exit, including an IOException mid-copy;
        // the explicit closes below make closing finish before the path is posted.
        try (InputStream in = responseBody.byteStream();
             FileOutputStream fos = new FileOutputStream(downloadFile);
             BufferedInputStream bis = new BufferedInputStream(in)) {
            LogUtils.log("下载路径-->" + downloadFile.getAbsolutePath());
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                fos.flush();
            }
            fos.close();
            bis.close();
            in.close();
            // Message 2 is sent only after all streams are closed. On an IOException message 3 is
            // sent.
            handler.sendMessage(handler.obtainMessage(2, downloadFile.getAbsolutePath()));
        } catch (IOException e) {
            e.printStackTrace();
            // Counts this photo as failed so the handler can still complete the set.
            handler.sendEmptyMessage(3);
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The pager receives photoPaths, the same list the adapter shows, so position selects the
        // tapped photo, and tapping the enlarged image closes it.
        ImagePagerDialog zoomImgDialog = ImagePagerDialog.create(_mActivity);
        zoomImgDialog.setImages(photoPaths);
        zoomImgDialog.setPosition(position);
        zoomImgDialog.setClickToDismiss(true);
        zoomImgDialog.show();
    }
}
