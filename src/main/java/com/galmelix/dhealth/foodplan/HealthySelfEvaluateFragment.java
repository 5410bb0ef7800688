/*
 * Builds a fixed menu of four health-risk assessments and opens the matching web page when a row
 * is clicked. initView creates the four entries locally and gives them to the adapter, so nothing
 * is loaded from the network. onItemClick maps the row position to a page URL, a color and a
 * title, and starts EChartDetailsFragment with them.
 */
package com.galmelix.dhealth.foodplan;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AnilsysDataBean;
import com.galmelix.dhealth.mvp.view.adapter.SelfEvaluateAdapter;
import com.galmelix.dhealth.utils.SpaceItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Whole rows are clickable, so the item-click listener is used rather than a child-click one.
 */
public class HealthySelfEvaluateFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private SelfEvaluateAdapter evaluateAdapter;

    public static HealthySelfEvaluateFragment newInstance() {
        HealthySelfEvaluateFragment fragment = new HealthySelfEvaluateFragment();
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.healthy_self_fragment;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_self_evaluate);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.addItemDecoration(new SpaceItemDecoration(16, 1));
        // The order in which these entries are added defines their positions 0 to 3, which the
        // switch in onItemClick relies on. Reordering one without the other opens the wrong
        // assessment.
        List<AnilsysDataBean> anilsysDataBeans = new ArrayList<>();
        evaluateAdapter = new SelfEvaluateAdapter();
        evaluateAdapter.setOnItemClickListener(this);
        // Each entry takes a drawable, a title and the same subtitle text. The titles here match
        // those passed to the detail page in onItemClick.
        AnilsysDataBean anilsysDataBean1 = new AnilsysDataBean(R.drawable.diabetes_evaluation, "糖尿病风险评估", "点击进入");
        AnilsysDataBean anilsysDataBean2 = new AnilsysDataBean(R.drawable.coronary_heart_disease, "冠心病风险评估", "点击进入");
        AnilsysDataBean anilsysDataBean3 = new AnilsysDataBean(R.drawable.hypertension, "血管年龄评估", "点击进入");
        AnilsysDataBean anilsysDataBean4 = new AnilsysDataBean(R.drawable.bone_joint, "中风风险评估", "点击进入");
        anilsysDataBeans.add(anilsysDataBean1);
        anilsysDataBeans.add(anilsysDataBean2);
        anilsysDataBeans.add(anilsysDataBean3);
        anilsysDataBeans.add(anilsysDataBean4);
        evaluateAdapter.setNewData(anilsysDataBeans);
        recyclerView.setAdapter(evaluateAdapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Positions outside 0 to 3 match no case, and the click does nothing. Example: position 2
        // opens the vascular-age page titled 血管年龄评估.
        switch (position) {
            case 0:
                // Every case passes the same color string; only the URL path and the title change.
                start(EChartDetailsFragment.newInstance("https://health.example/html/dhealth-appx-front/diabetesIndex",
                        "#41C8FF", "糖尿病风险评估"));
                break;
            case 1:
                start(EChartDetailsFragment.newInstance("https://health.example/html/dhealth-appx-front/ASCVDIndex",
                        "#41C8FF", "冠心病风险评估"));
                break;
            case 2:
                start(EChartDetailsFragment.newInstance("https://health.example/html/dhealth-appx-front/vasalIndex",
                        "#41C8FF", "血管年龄评估"));
                break;
            case 3:
                start(EChartDetailsFragment.newInstance("https://health.example/html/dhealth-appx-front/strokeIndex",
                        "#41C8FF", "中风风险评估"));
                break;
        }
    }
}
