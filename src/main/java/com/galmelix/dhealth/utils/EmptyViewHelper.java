/*
 * Builds the placeholder view that a BaseQuickAdapter shows when it has no items.
 */
package com.galmelix.dhealth.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseFragment2;

public class EmptyViewHelper {
    /**
     * 展示暂无数据的空白页
     */
    public static void showEmptyView(BaseFragment2 context, BaseQuickAdapter adapter, String content, RecyclerView recyclerView) {
        // 展示暂无数据
        View notDataView = context.getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        TextView tv_nodataNotice = notDataView.findViewById(R.id.tv_nodataNotice);
        // Null or empty content keeps the notice text defined in the layout.
        if (!TextUtils.isEmpty(content)) {
            tv_nodataNotice.setText(content);
        }
        // The view was inflated against the RecyclerView's parent only for layout params and not
        // attached; the adapter places it itself.
        adapter.setEmptyView(notDataView);
    }

}
