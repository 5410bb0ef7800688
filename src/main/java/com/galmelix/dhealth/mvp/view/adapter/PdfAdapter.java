/*
 * Lists files with a checkbox and allows at most one selected file at a time. selectedBean holds
 * the chosen FileBean, and selectedStates is a per-row boolean copy rebuilt from it whenever
 * getItemCount or getSelectedPosition runs. A checkbox tap flips that row's state, reports it to
 * the PdfSelectionListener, then updateSelection clears the other rows and refreshes the list. The
 * listener must be set before any checkbox tap, since it is called with no null check. Taps on the
 * logo and on the name are passed on as child clicks.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FileBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PdfAdapter extends BaseQuickAdapter<FileBean, BaseViewHolder> {

    /**
     * Index i matches getData() index i after each rebuild.
     */
    private List<Boolean> selectedStates = new ArrayList<>();//选中状态列表

    private PdfSelectionListener pdfSelectedListener;// 回调接口

    /**
     * Matched by reference (==), so a new list holding equal but distinct objects loses the
     * selection.
     */
    private FileBean selectedBean;// 当前选中的文件


    public PdfAdapter() {
        super(R.layout.item_filerecy);
    }

    // 设置选中回调监听器
    public void setPdfSelectedListener(PdfSelectionListener adapterPdfSelected) {
        this.pdfSelectedListener = adapterPdfSelected;
    }

    /**
     * Rebuilds selectedStates to the data size, so get(position) in convert stays in range. Only
     * the row holding the selected file is marked, so the selection follows it when data changes.
     */
    @Override
    public int getItemCount() {
        // 初始化选中状态列表，将所有项目默认为未选中
        syncSelectedStates();
        return super.getItemCount();
    }

    private void syncSelectedStates() {
        // The base count can include header, footer or load-more rows, so it can be larger than
        // the data size; the guard below keeps those extra rows unselected.
        int count = super.getItemCount();
        selectedStates.clear();
        for (int i = 0; i < count; i++) {
            // With data [A, B, C] and B selected, this yields [false, true, false]; with nothing
            // selected, every entry is false.
            selectedStates.add(selectedBean != null && i < getData().size() && getData().get(i) == selectedBean);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, FileBean fileBean) {
        CheckBox checkBox = helper.getView(R.id.cb_select);//多选按钮
        LinearLayout ll_report = helper.getView(R.id.ll_report);

        // The listener uses this bind-time position; notifyDataSetChanged after each change
        // rebinds the rows, so a new position is captured.
        int position = helper.getAdapterPosition();  // 获取当前项目的位置
        checkBox.setOnClickListener(new View.OnClickListener() {//每个CheckBox都可以单独设置每个CHECKbox的点击事件，调用updateSelection()更新状态
            @Override
            public void onClick(View v) {
                // A tap on an unchecked row gives true and on a checked row gives false, which
                // deselects it.
                boolean status = !selectedStates.get(position);  // 切换选中状态
                checkBox.setChecked(status);
                pdfSelectedListener.onPdfSelected(status);  // 回调选中状态
                updateSelection(position, status, ll_report);  // 更新选中状态

            }
        });
        // 根据选中状态设置CheckBox的选中状态
        if (selectedStates.size() > 0) {
            // Both the check mark and the background are set on every bind because holders are
            // reused.
            checkBox.setChecked(selectedStates.get(position));
            if (selectedStates.get(position)) {
                ll_report.setBackgroundResource(R.drawable.renctangle_pdf_blue);
            } else {
                ll_report.setBackgroundResource(R.drawable.renctangle_pdf_gray);
            }
        }
        helper.setText(R.id.tv_name, fileBean.getName());
        helper.setText(R.id.tv_size, fileBean.getSize() + "M");
        helper.setText(R.id.tv_filetime, fileBean.getTime());
        helper.addOnClickListener(R.id.iv_pdflogo);
        helper.addOnClickListener(R.id.tv_name);

    }

    // 更新选中状态的方法
    public void updateSelection(int position, boolean status, LinearLayout ll_report) {
        // Records the chosen file, or null when the row is unchecked or the position is out of
        // range, so the next rebuild keeps or drops the selection.
        selectedBean = status && position >= 0 && position < getData().size() ? getData().get(position) : null;
        for (int i = 0; i < selectedStates.size(); i++) {
            // 切换选中状态
            if (position == i) {
                // Only the tapped row can be true; every other row is set to false.
                selectedStates.set(i, status);// 只选除了自己的其他全都是false,自己是true
                if (status) {
                    // The background changes at once here, and the refresh below repaints the rest
                    // of the rows.
                    ll_report.setBackgroundResource(R.drawable.renctangle_pdf_blue);
                } else {
                    ll_report.setBackgroundResource(R.drawable.renctangle_pdf_gray);
                }
            } else {
                selectedStates.set(i, false);
            }

        }
        // 刷新适配器
        notifyDataSetChanged();
    }

    // 自定义回调接口
    public interface PdfSelectionListener {
        void onPdfSelected(boolean selected);
    }

    // 获取选中项目的索引
    public int getSelectedPosition() {
        // Rebuilds first so the index reflects the current data; returns the data index of the
        // selected row, or -1 when nothing is selected.
        syncSelectedStates();
        for (int i = 0; i < selectedStates.size(); i++) {
            if (selectedStates.get(i)) {
                return i;
            }
        }
        return -1;
    }

    // 清空所有选中状态
    public void clearSelection() {
        // selectedBean must be cleared, or the next rebuild in getItemCount would mark the row
        // again.
        selectedBean = null;
        for (int i = 0; i < selectedStates.size(); i++) {
            selectedStates.set(i, false);
        }
        notifyDataSetChanged();
    }
}
