/*
 * One page of a four-page intro: newInstance stores the page position under "positionguide", and
 * initView uses it to pick the image, title and description from three parallel arrays. Only the
 * last page shows the login link, which opens LoginActivity, finishes the host activity and writes
 * false under "isfrist_login".
 */
package com.galmelix.dhealth.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellanor.common.utils.SpUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

public class GuidePageFragment extends BaseMvpFragment {
    /**
     * These three arrays must stay the same length and in step; a position outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException in initView.
     */
    private int[] pageImages = new int[]{R.drawable.viewpager1, R.drawable.viewpager2, R.drawable.viewpager3,R.drawable.viewpager4};
    private String[] pageTitles = new String[]{"数字人体", "AI智能健康推荐", "3D医学百科","数据安全保护"};
    private String[] pageDescriptions = new String[]{"看清更真实的你", "数字化、智能化的个人病例识别、存档", "医学科普也可以如此直观", "尖端科技为您的隐私保驾护航"};

    public static GuidePageFragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("positionguide", position);
        GuidePageFragment addPhotoReportFragment = new GuidePageFragment();
        addPhotoReportFragment.setArguments(bundle);
        return addPhotoReportFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is needed; the page only shows fixed resources.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_pager_fragment;
    }

    @Override
    protected void initView() {
        // Defaults to 0 when the key is absent, showing the first page without the login link.
        int position = getArguments().getInt("positionguide", 0);

        ImageView iv_viewpager = (ImageView) findViewById(R.id.iv_viewpager);
        iv_viewpager.setImageResource(pageImages[position]);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        TextView tv_loginto = (TextView) findViewById(R.id.tv_loginto);
        // Hard-coded to the last index of the four arrays, so adding a page means changing this
        // check too.
        if (position ==3){
            tv_loginto.setVisibility(View.VISIBLE);
        }else {
            tv_loginto.setVisibility(View.GONE);
        }
        tv_content.setText(pageTitles[position]);
        TextView tv_description = (TextView) findViewById(R.id.tv_description);
        tv_description.setText(pageDescriptions[position]);
        tv_loginto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(_mActivity, LoginActivity.class));
                _mActivity.finish();
                SpUtils.putBoolean("isfrist_login",false);
            }
        });
    }

    @Override
    protected void initData() {

    }
}
