/*
 * Decides which asset bundles of an atlas item still need downloading and builds download tasks
 * for them. getAbStatus compares one server bundle entry with the cached AbCacheBean records and
 * returns 0 when there is no usable record, 1 when it is current and 2 when the server has a newer
 * version. getAtlasStatus folds those per-bundle codes into one code for the atlas, after a check
 * against the NounCacheBean table. buildDownloadTasks uses getAbStatus again to queue a
 * FileDownloader task for each bundle with status 0 or 2, and writes the summed byte size back
 * onto the item.
 */
package com.galmelix.dhealth.greendao.dbsupport;

import android.os.Environment;

import com.galmelix.dhealth.AppApplication;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.galmelix.dhealth.data.bean.StructorDetailsBean;
import com.galmelix.dhealth.greendao.EncylopeABeanDao;
import com.galmelix.dhealth.greendao.NounBeanDao;
import com.galmelix.dhealth.greendao.beans.AbCacheBean;
import com.galmelix.dhealth.greendao.beans.NounCacheBean;
import com.galmelix.dhealth.utils.FileUtils;
import com.galmelix.dhealth.utils.atlas.AtlasEntry;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图谱百科AB文件下载utils
 */
public class AbDownloadUtils {

    /**
     * 检查百科AB包状态
     */
    public static int getAbStatus(EncylopeDataBean.AtlasAbListBean abListBean, List<AbCacheBean> listMovieCollect) {

        //判断是否需要下载，下载的文件是否完整，
        String abcode = abListBean.getAbCode();
        // A null or empty cache list skips the loop and yields 0.
        if (listMovieCollect != null && listMovieCollect.size() > 0) {
            for (AbCacheBean encylopeABean : listMovieCollect) {
                if (abcode.equals(encylopeABean.getAbCode())) {//abcode相同，数据库已有此记录，进入下层判断
                    // A matched record whose file is missing does not end the search; if no later
                    // record matches with an existing file, the method falls through to 0.
                    if (FileUtils.isFileExists( encylopeABean.getPath())) {//文件存在，满足以下判断
                        //判断本地库的版本和新包的版本，如果两个version 和 appveriosn 有一个不一致，需要去下载
                        if (Integer.valueOf(abListBean.getAppVersion()) > Integer.valueOf(encylopeABean.getAppVersion())) {
                            return 2;//数据库存在但是但需要重新下载
                        }
                        if (Integer.valueOf(abListBean.getVersion()) > Integer.valueOf(encylopeABean.getVersion())) {
                            return 2;
                        }
                        return 1;//数据库存在且文件存在
                    }
                }
            }
        }
        // Reached when no cached record has the same abCode and an existing file.
        return 0;//数据库不存在，需要下载
    }

    /**
     * Returns 3 if a noun record has the item's atlas code, and otherwise the most urgent bundle
     * status, with 0 ranked over 2 and 2 over 1. For example, statuses [1,2,1] give 2 and [2,0]
     * give 0. An item with no bundles returns 0 without reading the noun table.
     */
    public static int getAtlasStatus(StructorDetailsBean item) {
        List<Integer> statuslist = new ArrayList<>();
        List<EncylopeDataBean.AtlasAbListBean> abListBeans = item.getAtlasAbList();
        EncylopeABeanDao encylopeABeanDao = AppApplication.getInstance().getDaoSession().getEncylopeABeanDao();
        final List<AbCacheBean> listMovieCollect = encylopeABeanDao.loadAll();
        for (int i = 0; i < abListBeans.size(); i++) {
            EncylopeDataBean.AtlasAbListBean abListBean = abListBeans.get(i);
            int status = getAbStatus(abListBean, (List) listMovieCollect);
            statuslist.add(status);
        }
        if (abListBeans.size() > 0) {
            NounBeanDao nounBeanDao = AppApplication.getInstance().getDaoSession().getNounBeanDao();
            List<NounCacheBean> listMovieCollects = nounBeanDao.loadAll();
            // The noun check runs before the status ranking, so 3 is returned even when some
            // bundles are missing or outdated.
            if (listMovieCollects.size() > 0) {
                for (int i = 0; i < listMovieCollects.size(); i++) {
                    NounCacheBean nounBean = (NounCacheBean) (Object) listMovieCollects.get(i);
                    if (item.getAtlasCode().equals(nounBean.getAtlasCode())) {
                        return 3;
                    }
                }
            }
            if (statuslist.contains(0)) {
                return 0;
            } else if (statuslist.contains(2)) {
                return 2;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 构建百科AB包下载任务
     */
    public static List<BaseDownloadTask> buildDownloadTasks(StructorDetailsBean item) {
        // Running byte total of the bundles queued for download only; bundles with status 1 add
        // nothing.
        int totalabSize =0;
        List<BaseDownloadTask> tasks = new ArrayList<>();
        //判断是否需要下载，下载的文件是否完整，
        List<EncylopeDataBean.AtlasAbListBean> abListBeans = item.getAtlasAbList();

        EncylopeABeanDao encylopeABeanDao = AppApplication.getInstance().getDaoSession().getEncylopeABeanDao();
        final List<AbCacheBean> listMovieCollect = encylopeABeanDao.loadAll();
        for (int i = 0; i < abListBeans.size(); i++) {
            EncylopeDataBean.AtlasAbListBean abListBean = abListBeans.get(i);
            int status =getAbStatus(abListBean,(List) listMovieCollect);
            // The target file is named by abCode under the app's external files directory, so new
            // bundles and refreshed bundles go to the same file name.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.galmelix.dhealth/files/PediaABCache/"+
                    abListBean.getAbCode();
            switch (status) {
                case 0:
                    // The entry carrying the bundle and the atlas code becomes the task's tag, so
                    // each queued task carries which bundle and atlas it belongs to.
                    AtlasEntry abPositionBean = new AtlasEntry(); //记录AB包和图谱code
                    abPositionBean.setAbBean(abListBean);
                    abPositionBean.setAtlasCode(item.getAtlasCode());
                    // The size string has "MB" removed, is parsed as a float, is scaled by
                    // 1024*1024 and is rounded to an int. For example, "12.5MB" adds 13107200. Any
                    // other leftover text makes Float.valueOf throw.
                    totalabSize+=Math.round(Float.valueOf(abListBean.getSize().replace("MB", ""))*1024*1024);
                    BaseDownloadTask downloadTask = FileDownloader.getImpl().create("https://assets.example/"+ abListBean.getUrl());
                    downloadTask.setPath(path);
                    downloadTask.setTag(abPositionBean);
                    tasks.add(downloadTask);
                    break;
                case 1://数据库存在且文件存在,不需要重新下载
                    break;
                // Builds the task exactly as case 0 does, so an outdated bundle is fetched again
                // in full.
                case 2://数据库存在但是但需要重新下载
                    AtlasEntry abPositionBean1 = new AtlasEntry(); //记录AB包和图谱code
                    abPositionBean1.setAbBean(abListBean);
                    abPositionBean1.setAtlasCode(item.getAtlasCode());
                    totalabSize+=Math.round(Float.valueOf(abListBean.getSize().replace("MB", ""))*1024*1024);
                    BaseDownloadTask downloadTask1 = FileDownloader.getImpl().create("https://assets.example/"+ abListBean.getUrl());
                    downloadTask1.setPath(path);
                    downloadTask1.setTag(abPositionBean1);
                    tasks.add(downloadTask1);
                    break;
            }
        }
        // Progress restarts at 0 on each build, and the total covers only the tasks in the
        // returned list; it is 0 when nothing is queued.
        item.setCurrentSize(0);
        item.setTotalabSize(totalabSize);
        return tasks;
    }

}
