/*
 * Lists every file of one section handed over by PdfListFragment and lets the user pick one for
 * import. newInstance packs the list into the arguments as a Serializable, and initView reads it
 * back into files and shows it in a single PdfAdapter. The next button uses the adapter's selected
 * position as an index into files, checks the 20 MB limit and replaces this screen with
 * ReportInfoFragment. Tapping a row opens PdfReviewFragment.
 */
package com.galmelix.dhealth.foodplan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FileBean;
import com.galmelix.dhealth.mvp.view.adapter.PdfAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

import com.vellanor.common.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PdfSelectedAllFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemChildClickListener, View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private List<FileBean> files;
    private PdfAdapter pdfAdapter;
    private int fromType;


    public static PdfSelectedAllFragment newInstance(List<FileBean> fileBeans,int type) {
        Bundle bundle = new Bundle();
        // The cast holds for the ArrayList fields PdfListFragment passes; a List implementation
        // that is not Serializable would throw ClassCastException here.
        bundle.putSerializable("fileBeans", (Serializable) fileBeans);
        bundle.putInt("typeFrom",type);
        PdfSelectedAllFragment pdfSelectedAllFragment = new PdfSelectedAllFragment();
        pdfSelectedAllFragment.setArguments(bundle);
        return pdfSelectedAllFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pdfselectedall;
    }

    @Override
    protected void initView() {
        fromType = getArguments().getInt("typeFrom");
        files = (List<FileBean>) getArguments().getSerializable("fileBeans");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView=(RecyclerView)findViewById(R.id.recy_boe);

        TextView tv_next=(TextView)findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        tv_next.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        pdfAdapter=new PdfAdapter();
        pdfAdapter.setOnItemChildClickListener(this);
        // Left empty because with a single list there is no other selection to clear.
        pdfAdapter.setPdfSelectedListener(new PdfAdapter.PdfSelectionListener() {
            @Override
            public void onPdfSelected(boolean isSelected) {
            }
        });
        recyclerView.setAdapter(pdfAdapter);
        pdfAdapter.setNewData(files);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Does nothing; in initView only tv_next is given this listener.
            case R.id.ll_selected_qita:
                break;
            case R.id.tv_next:
                int position1 = pdfAdapter.getSelectedPosition();
                if (-1==position1){
                    ToastUtils.showToast("请选择需要导入的PDF文件");
                    return;
                }
                FileBean fileBean = files.get(position1);
                // Same limit as the list screen, in MB: "25.3" is refused with a toast, while
                // "19.99" continues with fromType and 1 as arguments.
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

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Any child click of a row opens the preview, not just the icon or name as in
        // PdfListFragment; position indexes files directly because the adapter shows that same
        // list.
        FileBean fileBean = files.get(position);
        start(PdfReviewFragment.newInstance(fileBean.getSize(),fileBean.getPath()));
    }
}
