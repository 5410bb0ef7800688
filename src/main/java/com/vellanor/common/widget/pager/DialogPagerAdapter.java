package com.vellanor.common.widget.pager;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 对话框视图页适配器
 */
class DialogPagerAdapter extends PagerAdapter {

    /**
     * 自定义视图列表
     */
    private List<View> views;
    /**
     * 父容器
     */
    private Dialog dialog;

    DialogPagerAdapter(List<View> views, Dialog dialog) {
        this.views = views;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Once the list has been emptied and the last page is torn down, the whole dialog closes.
        if (position == 0 && views.size() == 0) {
            dialog.dismiss();
            return;
        }
        // The destroyed page object itself is removed: after the list shrinks, the view now at
        // that index may be another page (or the index may be past the end).
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so notifyDataSetChanged rebuilds all pages and
        // removals from the list show up.
        return PagerAdapter.POSITION_NONE;
    }
}
