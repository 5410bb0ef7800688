/*
 * Finds PDF files under a fixed set of storage directories, sorts them into four selectable
 * sections and lets the user pick one to import. initView asks for storage permission and wires
 * four PdfAdapter instances. Each adapter's selection listener clears the other three.
 * scanPdfFiles walks each directory tree and posts one Message per PDF to fileHandler, whose what
 * code (17 to 20) chooses the section. The handler fills the lists and reveals the sections. Taps
 * open a preview, a "see all" screen or, through the next button, ReportInfoFragment with the
 * chosen file's path.
 */
package com.galmelix.dhealth.foodplan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FileBean;
import com.galmelix.dhealth.storage.StoragePaths;
import com.galmelix.dhealth.mvp.view.adapter.PdfAdapter;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.FileSizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.PermissionRequest;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PdfListFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemChildClickListener, View.OnClickListener {
    /**
     * One adapter per section: allPdfAdapter shows code 17 files, aikangPdfAdapter code 18,
     * weixinPdfAdapter code 19 and otherPdfAdapter code 20, matching the what codes handled in
     * fileHandler.
     */
    private PdfAdapter allPdfAdapter;
    private PdfAdapter aikangPdfAdapter;
    private PdfAdapter weixinPdfAdapter;
    private PdfAdapter otherPdfAdapter;

    private RecyclerView allRecyclerView;
    private RecyclerView aikangRecyclerView;
    private RecyclerView weixinRecyclerView;
    private RecyclerView otherRecyclerView;

    private List<FileBean> allFiles=new ArrayList<>();
    private List<FileBean> aikangFiles=new ArrayList<>();
    /**
     * The weixin and other sections keep two lists each: the preview list holds only the first
     * three files received and backs the adapter, while the full list holds every file and is
     * handed to PdfSelectedAllFragment, so positions from weixinPdfAdapter and otherPdfAdapter
     * index the preview lists.
     */
    private List<FileBean> weixinPreviewFiles =new ArrayList<>();
    private List<FileBean> weixinFiles =new ArrayList<>();
    private List<FileBean> otherPreviewFiles=new ArrayList<>();
    private List<FileBean> otherFiles=new ArrayList<>();
    private Toolbar toolbar;
    private RelativeLayout allLayout;
    private RelativeLayout aikangLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout otherLayout;
    private LinearLayout noPdfLayout;
    /**
     * Read from the typeFrom argument in initView and only passed on to PdfSelectedAllFragment and
     * ReportInfoFragment.
     */
    private int fromType;

    /**
     * Stores the type under typeFrom, the key initView reads back into fromType.
     */
    public static PdfListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("typeFrom",type);
        PdfListFragment addPhotoReportFragment = new PdfListFragment();
        addPhotoReportFragment.setArguments(bundle);
        return addPhotoReportFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmnet_pdflist_order;
    }

    @Override
    protected void initView() {
        // Declining the privacy dialog pops this fragment, while agreeing does nothing further;
        // the permission request below is issued straight after the dialog is shown, without
        // waiting for the answer.
        AppUtils.showPrivacyPolicyReportDialog(_mActivity, new AppUtils.AgreeListener() {
            @Override
            public void onagree() {

            }

            @Override
            public void disagree() {
                pop();
            }
        });
        // Sampled before the request so the callback can tell a fresh grant from a permission that
        // was already held.
        final boolean hadPermission = ContextCompat.checkSelfPermission(_mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionRequest rxPermissions = new PermissionRequest(this);
        rxPermissions
                .request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((Consumer<Boolean>) granted -> {
                    // Scans only when granted is true and READ_EXTERNAL_STORAGE was not held
                    // before the request; when it was already held, this callback does not scan.
                    if (granted && !hadPermission) {
                        initData();
                    }
        });

        // getArguments() returns null for a fragment built without arguments, and this line would
        // then throw; newInstance always sets them.
        fromType = getArguments().getInt("typeFrom");
        allRecyclerView=(RecyclerView)findViewById(R.id.recy_boe);
        LinearLayout ll_selected_qita = (LinearLayout) findViewById(R.id.ll_selected_qita);
        LinearLayout ll_selected_weixin = (LinearLayout) findViewById(R.id.ll_selected_weixin);
        aikangRecyclerView=(RecyclerView)findViewById(R.id.recy_aikang);
        weixinRecyclerView=(RecyclerView)findViewById(R.id.recy_weixin);
        otherRecyclerView=(RecyclerView)findViewById(R.id.recy_other);
        allLayout=(RelativeLayout)findViewById(R.id.cd_boe);
        aikangLayout=(RelativeLayout)findViewById(R.id.cd_aikang);
        weixinLayout=(RelativeLayout)findViewById(R.id.cd_weixin);
        otherLayout=(RelativeLayout)findViewById(R.id.cd_qita);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        noPdfLayout=(LinearLayout)findViewById(R.id.ll_nopdf);

        TextView tv_next=(TextView)findViewById(R.id.tv_next);
        ll_selected_qita.setOnClickListener(this);
        ll_selected_weixin.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_next.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        allRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        allPdfAdapter=new PdfAdapter();
        allPdfAdapter.setOnItemChildClickListener(this);
        // Selecting a file here clears the selection in the other three adapters, so only one file
        // across all sections is chosen when next is tapped; the same pattern repeats for each
        // adapter below with the roles rotated.
        allPdfAdapter.setPdfSelectedListener(new PdfAdapter.PdfSelectionListener() {
            @Override
            public void onPdfSelected(boolean isSelected) {
                if (isSelected){
                    aikangPdfAdapter.clearSelection();
                    weixinPdfAdapter.clearSelection();
                    otherPdfAdapter.clearSelection();
                }
            }
        });
        allRecyclerView.setAdapter(allPdfAdapter);

        aikangRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        aikangPdfAdapter=new PdfAdapter();
        aikangPdfAdapter.setOnItemChildClickListener(this);
        aikangPdfAdapter.setPdfSelectedListener(new PdfAdapter.PdfSelectionListener() {
            @Override
            public void onPdfSelected(boolean isSelected) {
                if (isSelected){
                    allPdfAdapter.clearSelection();
                    weixinPdfAdapter.clearSelection();
                    otherPdfAdapter.clearSelection();
                }
            }
        });
        aikangRecyclerView.setAdapter(aikangPdfAdapter);

        weixinRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        weixinPdfAdapter=new PdfAdapter();
        weixinPdfAdapter.setOnItemChildClickListener(this);
        weixinPdfAdapter.setPdfSelectedListener(new PdfAdapter.PdfSelectionListener() {
            @Override
            public void onPdfSelected(boolean isSelected) {
                if (isSelected){
                    allPdfAdapter.clearSelection();
                    aikangPdfAdapter.clearSelection();
                    otherPdfAdapter.clearSelection();
                }
            }
        });
        weixinRecyclerView.setAdapter(weixinPdfAdapter);

        otherRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        otherPdfAdapter=new PdfAdapter();
        otherPdfAdapter.setPdfSelectedListener(new PdfAdapter.PdfSelectionListener() {
            @Override
            public void onPdfSelected(boolean isSelected) {
                if (isSelected){
                    allPdfAdapter.clearSelection();
                    aikangPdfAdapter.clearSelection();
                    weixinPdfAdapter.clearSelection();
                }
            }
        });
        otherPdfAdapter.setOnItemChildClickListener(this);
        otherRecyclerView.setAdapter(otherPdfAdapter);
    }

    @Override
    protected void initData() {
        // Each directory is scanned synchronously on the calling thread with its section code: 17
        // for the all list, 18 for aikang, 19 for weixin from two directories and 20 for other
        // from six; the lists fill only when fileHandler processes the queued messages.
        scanPdfFiles(StoragePaths.ohealthFilesDir,17);
        scanPdfFiles(StoragePaths.tencentMmDownloadDir,19);
        scanPdfFiles(StoragePaths.ikangCacheDir,18);
        scanPdfFiles(StoragePaths.wechatDownloadDir,19);
        scanPdfFiles(StoragePaths.downloadDir,20);
        scanPdfFiles(StoragePaths.ucDownloadsDir,20);
        scanPdfFiles(StoragePaths.lowerDownloadDir,20);
        scanPdfFiles(StoragePaths.kbrowserDownloadDir,20);
        scanPdfFiles(StoragePaths.jinshanFilesDir,20);
        scanPdfFiles(StoragePaths.qqBrowserDir,20);
    }

    /**
     * Depth-first walk that descends into subdirectories and turns every file whose name ends in
     * .pdf (case-sensitive, so .PDF is skipped) into a FileBean sent to fileHandler with the given
     * what code; a path that is missing, unreadable or not a directory makes listFiles return null
     * and nothing is sent.
     */
    public void scanPdfFiles(String path,int what) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (files[i].isDirectory()) {
                scanPdfFiles(files[i].getAbsolutePath(),what);
            } else if (fileName.endsWith(".pdf")) {
                File file = files[i];
                FileBean fileBean = new FileBean();
                long time = file.lastModified();
                // The lastModified milliseconds become a day-only yyyy-MM-dd string for display.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String result = formatter.format(time);
                long size = file.length();
                // size in MB, two decimal places
                double f= FileSizeUtils.divide(size, 1048576.0, 2);
                // Size is kept as a megabyte string, e.g. a 3,145,728-byte file gives 3.0 and is
                // stored as "3.0"; later code parses it back with Double.valueOf for the zero
                // check and the 20 MB limit.
                String sizeStr = "" + f;
                fileBean.setName(file.getName());
                fileBean.setPath(file.getAbsolutePath());
                fileBean.setSize(sizeStr);
                fileBean.setTime(result);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fileBean", fileBean);
                // Message.obtain takes a pooled Message; the bean travels in the Bundle as a
                // Serializable and the section code in what.
                Message message = Message.obtain();
                message.setData(bundle);
                message.what = what;
                fileHandler.sendMessage(message);//发送message信息
                }
            }
    }

    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; if the scan runs on that same thread, every message is handled only after the
     * scan returns.
     */
    @SuppressLint("HandlerLeak")
    final Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//handlerMessage为主线程
            super.handleMessage(msg);
            FileBean b = (FileBean) msg.getData().getSerializable("fileBean");
            // Files whose two-decimal size is 0.0, such as empty files or ones of a few kilobytes,
            // are dropped and never reveal a section.
            if (Double.valueOf(b.getSize())>0){
                switch (msg.what) {
                    case 17:
                        showListLayout(allLayout);
                        allFiles.add(b);
                        // setNewData is handed the same growing list each time, so each message
                        // redraws the whole section with the new item included.
                        allPdfAdapter.setNewData(allFiles);
                        break;
                    case 18:
                        showListLayout(aikangLayout);
                        aikangFiles.add(b);
                        aikangPdfAdapter.setNewData(aikangFiles);
                        break;
                    case 19:
                        showListLayout(weixinLayout);
                        // Only the first three files reach the preview list; five files, for
                        // example, give a preview of three and a weixinFiles list of five.
                        if (weixinPreviewFiles.size()<3){
                            weixinPreviewFiles.add(b);
                        }
                        weixinFiles.add(b);
                        weixinPdfAdapter.setNewData(weixinPreviewFiles);
                        break;
                    case 20:
                        showListLayout(otherLayout);
                        if (otherPreviewFiles.size()<3){
                            otherPreviewFiles.add(b);
                        }
                        otherFiles.add(b);
                        otherPdfAdapter.setNewData(otherPreviewFiles);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Shows the given section and hides the no-PDF placeholder, which therefore stays visible
     * until the first file with a nonzero size arrives.
     */
    private void showListLayout(RelativeLayout listLayout) {
             listLayout.setVisibility(View.VISIBLE);
             noPdfLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        FileBean fileBean = null;
        // The adapter is matched with equals to choose the list its positions refer to; for the
        // weixin and other adapters that is the three-item preview list.
        if (adapter.equals(allPdfAdapter)){
            fileBean = allFiles.get(position);
        }else if (adapter.equals(aikangPdfAdapter)){
            fileBean = aikangFiles.get(position);
        }else if (adapter.equals(weixinPdfAdapter)){
            fileBean = weixinPreviewFiles.get(position);
        }else if (adapter.equals(otherPdfAdapter)){
            fileBean = otherPreviewFiles.get(position);
        }
        int id = view.getId();
        // Only taps on the PDF icon or the name open the preview; other child clicks do nothing
        // here.
        if (id == R.id.iv_pdflogo || id == R.id.tv_name) {
            start(PdfReviewFragment.newInstance(fileBean.getSize(), fileBean.getPath()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_selected_qita:
                // The "see all" rows pass the full lists rather than the previews, so every
                // scanned file of that section is listed.
                start(PdfSelectedAllFragment.newInstance(otherFiles,fromType));
                break;
            case R.id.ll_selected_weixin:
                start(PdfSelectedAllFragment.newInstance(weixinFiles,fromType));
                break;
            case R.id.tv_next:
                int position1 = allPdfAdapter.getSelectedPosition();
                int position2 = aikangPdfAdapter.getSelectedPosition();
                int position3 = weixinPdfAdapter.getSelectedPosition();
                int position4 = otherPdfAdapter.getSelectedPosition();
                FileBean fileBean = null;
                // Every adapter reports -1 when it has no selection; with all four at -1 a toast
                // asks the user to choose a PDF.
                if ( -1==position1&& -1==position2&& -1==position3&& -1==position4){
                    ToastUtils.showToast("请选择需要导入的PDF文件");
                    return;
                }

                // The first section with a selection wins, checked in the order all, aikang,
                // weixin, other.
                if (-1!=position1){
                    fileBean = allFiles.get(position1);
                }else if (-1!=position2){
                    fileBean = aikangFiles.get(position2);
                }else if (-1!=position3){
                    fileBean = weixinPreviewFiles.get(position3);
                }else if (-1!=position4){
                    fileBean = otherPreviewFiles.get(position4);
                }
                // Sizes are in MB, so "20.5" is rejected with a toast while "20.0" passes; on
                // success this fragment is replaced by ReportInfoFragment with a one-path list,
                // fromType and 1.
                if (Double.valueOf(fileBean.getSize())>20){
                    ToastUtils.showToast("文件大小不超过20M");
                }else{
                    List<String> urls = new ArrayList<>();
                    urls.add(fileBean.getPath());
                    startWithPop(ReportInfoFragment.newInstance(urls, fromType,1));
                }
                break;
                default:
                    break;
        }
    }
}
