/*
 * Binds encyclopedia entries whose content comes as a list of downloadable packs, and drives those
 * downloads from the row's progress ring. convert fills in the text and image, then
 * bindDownloadButton checks each pack against the stored cache records. It builds a task for every
 * pack with status 0 or 2, sums their sizes into the item's total, sets the button label and
 * attaches a click handler. The listener from createDownloadListener shares the item's currentSize
 * and totalabSize with the row views, and it draws progress and stores a cache record as each pack
 * finishes.
 */
package com.galmelix.dhealth.mvp.view.adapter.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.a_2;
import app.download.i;
import app.download.m;
import app.download.r;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.greendao.EncylopeABeanDao;
import com.galmelix.dhealth.greendao.beans.AbCacheBean;
import com.galmelix.dhealth.greendao.dbsupport.AbDownloadUtils;
import com.galmelix.dhealth.greendao.entity.EncylopeABean;
import com.galmelix.dhealth.utils.ClickUtils;
import com.galmelix.dhealth.utils.download.AtlasEntry;
import com.galmelix.dhealth.utils.view.RoundedProgressBar;
import com.galmelix.dhealth.v3.activity.unity.CnMedicineUnityActivity;
import com.galmelix.dhealth.v3.activity.unity.StandardHumanBodyActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.vellanor.common.bean.Event;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class HealthEncyclopediaAdapter extends BaseQuickAdapter<EncylopeDataBean, BaseViewHolder> {

    /**
     * Set only when an open click fires, and then used to start the activity; it is null before
     * the first such click.
     */
    private Context context;

    @Override
    protected void convert(BaseViewHolder helper, EncylopeDataBean item) {

        RoundedProgressBar proring = (RoundedProgressBar) helper.getView(R.id.proring);
        TextView tv_download = (TextView) helper.getView(R.id.tv_download);
        if (!TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.tv_title_unity, item.getName());
        } else {
            helper.setText(R.id.tv_title_unity, "");
        }

        if (!TextUtils.isEmpty(item.getIntroduce())) {
            helper.setText(R.id.tv_content_unity, item.getIntroduce());
        } else {
            helper.setText(R.id.tv_content_unity, "");
        }

        if (!TextUtils.isEmpty(item.getAbPackSize())) {
            helper.setText(R.id.tv_size, item.getAbPackSize());
        } else {
            helper.setText(R.id.tv_size, "");
        }
        if (!TextUtils.isEmpty(item.getImage())) {
            ImageView imageView = (ImageView) helper.getView(R.id.iv_heaimg);
            ImageLoader2.load(imageView, item.getImage());
        }

        // The adapter position is used only in the toast text shown for a start click.
        bindDownloadButton(item.getAtlasAbList(), proring, tv_download, item, helper.getAdapterPosition());

    }

    /**
     * Works out the row's download state and wires its click handler. Each call builds a fresh
     * task list, queue set and listener, and the click handler and callbacks hold on to them. It
     * also resets the item's currentSize to zero and sets totalabSize to the byte total of the
     * packs still to fetch.
     */
    private void bindDownloadButton(List<EncylopeDataBean.AtlasAbListBean> abListBeans, RoundedProgressBar proring, TextView tv_download, EncylopeDataBean item, int position) {

        int totalabSize = 0;
        List<Integer> statuslist = new ArrayList<>();
        //AB包下载列表
        List<BaseDownloadTask> tasks = new ArrayList<>();
        //AB包数据库列表
        EncylopeABeanDao dao = AppApplication.getInstance().getDaoSession().getEncylopeABeanDao();
        // The stored pack records are read once here and reused for every pack's status check
        // below.
        List listMovieCollect = dao.c();

        for (int i = 0; i < abListBeans.size(); i++) {
            EncylopeDataBean.AtlasAbListBean bean = abListBeans.get(i);
            int status = AbDownloadUtils.getAbStatus(bean, listMovieCollect);
            statuslist.add(status);
            // Each pack gets its own file under the app's external files directory, named by its
            // ab code.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.galmelix.dhealth/files/PediaABCache/" + bean.getAbCode();

            // Status 0 marks a pack to start and status 2 a pack to update; any other status adds
            // nothing to the task list or the total. Both branches build the task the same way:
            // from the fixed base URL plus the pack's url, the pack path, and an AtlasEntry that
            // carries the pack and its atlas code.
            if (status == 0) {
                // start
                Log.d("status_adapter", status + "");
                AtlasEntry atlasEntry = new AtlasEntry();
                atlasEntry.setAbBean(bean);
                atlasEntry.setAtlasCode(item.getAtlasCode());
                a_2 task = r.j().a("https://files.example/" + bean.getUrl());
                task.b(path);
                // The AtlasEntry passed to the task is what progress and completed later read back
                // through getTag. They use it to match each callback to this item and this pack.
                task.a(atlasEntry);
                ((List) tasks).add(task);
                // Sizes arrive as text such as "12.5MB". Stripping "MB" and multiplying by 1024
                // twice gives 12.5 × 1048576 = 13107200 bytes, rounded to an int. A size with no
                // number before "MB" makes Float.valueOf throw.
                totalabSize += Math.round(Float.valueOf(bean.getSize().replace("MB", "")) * 1024 * 1024);
            } else if (status == 2) {
                // update
                Log.d("status_adapter", status + "");
                AtlasEntry atlasEntry = new AtlasEntry();
                atlasEntry.setAbBean(bean);
                atlasEntry.setAtlasCode(item.getAtlasCode());
                a_2 task = r.j().a("https://files.example/" + bean.getUrl());
                task.b(path);
                task.a(atlasEntry);
                ((List) tasks).add(task);
                totalabSize += Math.round(Float.valueOf(bean.getSize().replace("MB", "")) * 1024 * 1024);
            }
        }
        // currentSize counts the bytes of packs already finished in this binding. It is reset here
        // because the task list and the total are rebuilt here too.
        item.setCurrentSize(0);
        item.setTotalabSize(totalabSize);

        final String clickStatus;
        // Status 0 takes precedence, then 2, then everything else. Example: statuses [1, 2, 0]
        // pick "0" and the 获取 label, [1, 2] pick "2" and 更新, and [1, 1] pick "1" and 打开.
        if (abListBeans.size() > 0) {
            if (statuslist.contains(0)) { // 未下载
                tv_download.setText("获取");
                clickStatus = "0";
            } else if (statuslist.contains(2)) {  //  待更新
                tv_download.setText("更新");
                clickStatus = "2";
            } else {
                //ALL_COMPLETE
                tv_download.setText("打开");
                clickStatus = "1";
            }
        } else {
            // An item with no packs goes straight to the open action, and no label is written in
            // this branch.
            clickStatus = "1";
        }

        // Tagging the ring with the item lets the callbacks check that the recycled view still
        // shows this item before changing it. A row rebound to another item is left alone.
        proring.setTag(R.id.proring, item);
        i downloadListener = createDownloadListener(proring, tv_download, item);
        final m queueSet = new m(downloadListener);

        queueSet.c(100);
        queueSet.b(100);

        queueSet.a(3);

        r.i();
        queueSet.a((List) tasks);

        proring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ClickUtils.isFastDoubleClick(v.getId())) {
                    // clickStatus is fixed at bind time, so the action follows the statuses read
                    // then, not any download that has finished since.
                    switch (clickStatus) {
                        case "0":
                            ToastUtils.show(position + "开始下载");
                            queueSet.a();
                            break;
                        case "1":
                            context = v.getContext();
                            MobclickAgent.onEvent(context, "app_BK_rentibaike");
                            //打开
                            Intent intent;
                            // Category "01" opens StandardHumanBodyActivity, and any other value,
                            // including null, opens CnMedicineUnityActivity. Both activities get
                            // the entry's name and atlas code as extras.
                            if ("01".equals(item.getCategory())) {
                                intent = new Intent(context, StandardHumanBodyActivity.class);
                            } else {
                                intent = new Intent(context, CnMedicineUnityActivity.class);
                            }
                            intent.putExtra("unity_name", item.getName());
                            intent.putExtra("unity_code", item.getAtlasCode());
                            context.startActivity(intent);
                            break;
                        case "2":
                            //暂停/继续
                            if (!item.isPause()) {
                                for (a_2 task : (List<a_2>) (List) tasks) {
                                    if (task.h()) {
                                        task.i();
                                    }
                                }
                                item.setPause(true);
                            } else {
                                r.j().a(downloadListener);
                                item.setPause(false);
                            }
                            break;
                    }
                }
            }
        });

    }

    /**
     * Builds the callbacks for one binding, closing over the ring, the label and the item. Only
     * pending, progress, completed and paused have bodies; the other callbacks are empty.
     */
    private i createDownloadListener(RoundedProgressBar proring, TextView tv_download, EncylopeDataBean item) {
        return new i() {
            @Override
            protected void pending(a_2 task, int soFarBytes, int totalBytes) {
                Log.d("FileDownloader:pending", soFarBytes + ":" + totalBytes);
            }

            @Override
            protected void connected(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(a_2 task, int soFarBytes, int totalBytes) {
                AtlasEntry atlasEntry = (AtlasEntry) task.getTag();
                // The update is skipped when totalBytes is -1, when the task's atlas code differs
                // from this item's, or when the recycled ring now shows another item.
                if (totalBytes != -1 && item.getAtlasCode().equals(atlasEntry.getAtlasCode()) && proring.getTag(R.id.proring) == item) {

                    proring.setMaxProgress(item.getTotalabSize());
                    // Progress is the finished packs plus the running task's bytes. Example: with
                    // a total of 20971520, one 10 MB pack done (10485760) and 5242880 bytes read
                    // of the next gives 15728640, shown as 75%.
                    int cBytes = item.getCurrentSize() + soFarBytes;
                    proring.setProgress(cBytes);
                    //创建NumberFormat对象，不保留小数
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    String result = numberFormat.format((float) (cBytes) / (float) (item.getTotalabSize()) * 100);
                    tv_download.setText(result + "%");
                    Log.d("FileDownloader:progress" + atlasEntry.getAtlasCode(), cBytes + ":" + item.getTotalabSize());
                }
            }

            @Override
            protected void blockComplete(a_2 task) {
            }

            @Override
            protected void retry(final a_2 task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            }

            @Override
            protected void completed(a_2 task) {
                AtlasEntry atlasEntry = (AtlasEntry) task.getTag();
                // Matching by atlas code stops completions of other items' packs from changing
                // this item's size.
                if (item.getAtlasCode().equals(atlasEntry.getAtlasCode())) {
                    EncylopeDataBean.AtlasAbListBean abListBean = atlasEntry.getAbBean();
                    // The finished pack's declared size is added, not the bytes actually written,
                    // so the percentage below compares declared sizes.
                    int currentNewSize = item.getCurrentSize() + Math.round(Float.valueOf(abListBean.getSize().replace("MB", "")) * 1024 * 1024);
                    item.setCurrentSize(currentNewSize);

                    EncylopeABeanDao dao = AppApplication.getInstance().getDaoSession().getEncylopeABeanDao();
                    AbCacheBean bean = new AbCacheBean();
                    bean.setAbCode(abListBean.getAbCode());
                    bean.setAppVersion(abListBean.getAppVersion());
                    bean.setCategory(abListBean.getCategory());
                    bean.setSize(abListBean.getSize());
                    bean.setUrl(abListBean.getUrl());
                    bean.setVersion(abListBean.getVersion());
                    bean.setPath(task.f());

                    // Each element is cast to AbCacheBean, so a stored record of any other type
                    // throws ClassCastException.
                    List<EncylopeABean> listMovieCollect = (List<EncylopeABean>) (List) dao.c();
                    ToastUtils.show(listMovieCollect.size() + "条数据");
                    // Records read back with the same ab code are passed to dao.b before the new
                    // record goes to dao.f.
                    for (int i = 0; i < listMovieCollect.size(); i++) {
                        AbCacheBean abCacheBean = (AbCacheBean) listMovieCollect.get(i);
                        if (abListBean.getAbCode().equals(abCacheBean.getAbCode())) {
                            dao.b(abCacheBean);
                        }
                    }
                    dao.f(bean);
                    //创建NumberFormat对象，不保留小数
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    // Once currentSize reaches the total, the percentage formats as "100" and
                    // passes the > 99 test. Example: 13107200 of 13107200 gives 100.
                    String result = numberFormat.format((float) (item.getCurrentSize()) / (float) (item.getTotalabSize()) * 100);
                    if (Integer.valueOf(result) > 99) {
                        // The label and ring are reset only if the ring still shows this item, but
                        // the refresh event is posted either way.
                        if (proring.getTag(R.id.proring) == item) {
                            tv_download.setText("打开");
                            proring.setProgress(0);
                        }
                        //更新状态
                        EventBusUtils.post(new Event("load_complete_torefresh"));
                    }
                }
            }

            @Override
            protected void paused(a_2 task, int soFarBytes, int totalBytes) {
                // The 继续 label is written only while the ring still belongs to this item.
                if (proring.getTag(R.id.proring) == item) {
                    tv_download.setText("继续");
                }
            }

            @Override
            protected void error(a_2 task, Throwable e) {
            }

            @Override
            protected void warn(a_2 task) {
            }
        };
    }

    /**
     * Passes 0 as the layout id. Being protected, this constructor can be called only by
     * subclasses or by code in the same package.
     */
    protected HealthEncyclopediaAdapter() {
        super(0);
    }
}
