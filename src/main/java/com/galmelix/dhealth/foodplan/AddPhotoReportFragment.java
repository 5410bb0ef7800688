/*
 * Lets the user gather report photos, choose some of them in a numbered order, and pass the chosen
 * files on to a report-info screen. The camera and album buttons both open CropActivity with
 * request code 111. The resulting paths arrive as an "event_ocr_img" event, which replaces the
 * photo list shown in a three-column grid. Tapping an item's child view toggles its selection and
 * keeps the numbers of selected photos running from 1 without gaps, while tapping the item itself
 * previews all photos. Next renames each chosen file to szrt_1, szrt_2 and so on in the order
 * chosen, then replaces this fragment with FragmentVryReportInfo.
 */
package com.galmelix.dhealth.foodplan;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.SelectedPhotosBean;
import com.galmelix.dhealth.mvp.view.activity.CropActivity;
import com.galmelix.dhealth.mvp.view.activity.ReportPhotosAdapter;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.v4.fragment.FragmentVryReportInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseFragment2;
import com.vellanor.common.bean.Event;
import com.vellanor.common.widget.pager.ImagePreviewBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddPhotoReportFragment extends BaseFragment2 implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private ImageView backButton;
    private RecyclerView recyclerView;
    private ReportPhotosAdapter adapter;
    /**
     * Every photo from the latest image event, in grid order. The adapter is given this same list,
     * so grid positions index directly into it.
     */
    private List<SelectedPhotosBean> photos = new ArrayList<>();
    /**
     * Holds the same bean objects as photos, in click order. The bean at index i carries pointer i
     * + 1, and unselected beans carry -1.
     */
    private List<SelectedPhotosBean> selectedPhotos = new ArrayList<>();
    private int reportType;

    public static AddPhotoReportFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("reporttype", type);
        AddPhotoReportFragment addPhotoReportFragment = new AddPhotoReportFragment();
        addPhotoReportFragment.setArguments(bundle);
        return addPhotoReportFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_addphotos_report;
    }

    @Override
    protected void initView() {
        // Declining the privacy dialog pops this fragment. Agreeing leaves the screen as it is.
        AppUtils.showPrivacyPolicyReportDialog(_mActivity, new AppUtils.AgreeListener() {
            @Override
            public void onagree() {

            }

            @Override
            public void disagree() {
                pop();
            }
        });
        // Kept only to be forwarded to FragmentVryReportInfo when Next is pressed.
        reportType = getArguments().getInt("reporttype");
        TextView tv_takephoto = (TextView) findViewById(R.id.tv_takephoto);
        recyclerView = (RecyclerView) findViewById(R.id.recy_medical);
        backButton = (ImageView) findViewById(R.id.iv_back);
        tv_takephoto.setOnClickListener(this);
        TextView tv_abulm = (TextView) findViewById(R.id.tv_abulm);
        TextView tv_next = (TextView) findViewById(R.id.tv_next);
        tv_abulm.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        backButton.setOnClickListener(this);
        adapter = new ReportPhotosAdapter();
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        // Inflated against the RecyclerView's parent without attaching it, so that its layout
        // params resolve. The adapter shows it while photos is empty.
        View notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(notDataView);
        recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 3));
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData() {

    }


    @Override
    protected boolean regEvent() {
        // Opts this fragment into the base class's event registration, which getOrcImg depends on
        // to receive image events.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                pop();
                break;
            case R.id.tv_abulm:
                // The album button passes true to CropActivity.getJumpIntent, and the camera
                // button further down passes false. Both use request code 111.
                startActivityForResult(CropActivity.getJumpIntent(_mActivity, true), 111);
                break;
            case R.id.tv_next:
                // Next needs at least one chosen photo, otherwise it only shows a toast.
                if (selectedPhotos.size() > 0) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        SelectedPhotosBean bean = selectedPhotos.get(i);
                        urls.add(bean.getFileurl());
                    }

                    // Renaming follows selection order, not grid order. If the second grid photo
                    // was chosen first, its file becomes szrt_1. renamePhoto returns null for a
                    // path that no longer exists, so that entry in newurls is null.
                    List<String> newurls = new ArrayList<>();
                    for (int i = 0; i < urls.size(); i++) {
                        String url = renamePhoto(urls.get(i), "szrt_" + (i + 1));
                        newurls.add(url);
                    }
                    // startWithPop puts the report-info screen in place of this fragment, so Back
                    // does not return here.
                    startWithPop(FragmentVryReportInfo.newInstance(newurls, reportType, 0));
                } else {
                    ToastUtils.show("请添加报告");
                }

                break;
            case R.id.tv_takephoto:
                startActivityForResult(CropActivity.getJumpIntent(_mActivity, false), 111);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getOrcImg(Event event) {
        switch (event.getAction()) {
            case "event_ocr_img": {
                // The event data is cast unchecked to List<String>. Clearing photos first makes
                // each event replace the previous set rather than add to it.
                List<String> finalUrls = (List<String>) event.getData();
                photos.clear();
                for (int i = 0; i < finalUrls.size(); i++) {
                    SelectedPhotosBean bean = new SelectedPhotosBean(finalUrls.get(i), -1, false);
                    photos.add(bean);
                    adapter.setNewData(photos);
                }

                break;
            }

        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Indexes photos by adapter position, which holds because the adapter was given the photos
        // list itself.
        SelectedPhotosBean bean = photos.get(position);

        if (!bean.isChecked()) {
            bean.setChecked(true);
            // A new choice gets the next number, for example 3 when two photos are already chosen.
            bean.setPointer(selectedPhotos.size() + 1);
            selectedPhotos.add(bean);
        } else {
            //移除并更新数据
            selectedPhotos.remove(bean);
            // Closes the gap left by the removed number. If A=1, B=2 and C=3 are chosen and B is
            // unchosen, popPointer is 2 and C drops to 2. Unchosen beans hold -1, which is never
            // above a removed number of 1 or more, so they are left as they are.
            int popPointer = bean.getPointer();
            bean.setChecked(false);
            bean.setPointer(-1);
            for (int i = 0; i < photos.size(); i++) {
                SelectedPhotosBean bean1 = photos.get(i);
                int pointer2 = bean1.getPointer();
                if (pointer2 > popPointer) {
                    bean1.setPointer(pointer2 - 1);
                }
            }
        }
        // Redraws the whole grid, because one click can change the numbers shown on several cells.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The preview opens every photo, not only the chosen ones, starting at the tapped
        // position.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            urls.add(photos.get(i).getFileurl());
        }
        ImagePreviewBuilder photoViewer = ImagePreviewBuilder.with(_mActivity);
        photoViewer.setImageUrls(urls);
        photoViewer.setPosition(position);
        photoViewer.setShowIndicator(true);
        photoViewer.show();
    }

    /**
     * Keeps the file's directory and replaces its base name, returning the new path. It returns
     * null when the file does not exist or the trimmed name is empty.
     */
    private String renamePhoto(String filePath, String newFileName) {

        File file = new File(filePath);
        //文件路径（包括文件名称）
        //查看该文件（或目录）是否存在
        if (!file.exists()) {
            return null;
        }

        //文件重命名
        String newFilePath = null;
        newFileName = newFileName.trim();
        if ("".equals(newFileName) || newFileName == null)
            return null;


        if (file.isDirectory()) { //文件夹重命名
            // A directory takes the new name as is, for example /a/b/dir becomes /a/b/szrt_1.
            newFilePath = filePath.substring(0, filePath.lastIndexOf("/")) + "/" + newFileName;
        } else {  //文件重命名
            // A file keeps its extension, taken from the last dot. For example, /a/b/x.jpg renamed
            // to "szrt_1" becomes /a/b/szrt_1.jpg.
            newFilePath = filePath.substring(0, filePath.lastIndexOf("/")) + "/" + newFileName
                    + filePath.substring(filePath.lastIndexOf("."));
        }
        File nf = new File(newFilePath);

        try {
            file.renameTo(nf);

            return newFilePath;
        } catch (Exception err) {

            err.printStackTrace();
        }
        return null;
    }
}
