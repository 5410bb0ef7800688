/*
 * Lists the acupoints for the name passed in the intent, using that name as the screen title.
 * Tapping an entry posts an event carrying that acupoint's iso code and then closes the screen.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AcupointHumanBean;
import com.galmelix.dhealth.mvp.view.adapter.AcupointAdapter;
import com.galmelix.dhealth.utils.JsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;

import java.util.List;

public class MeridianListActivity extends BaseMvpActivity implements BaseQuickAdapter.OnItemClickListener {
    private List<AcupointHumanBean.AcuPointBean> acuPointBeans;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.meridian_list_activity;
    }

    @Override
    protected void initView() {
        // noun_name is both the title and the lookup key passed to JsonUtils.getAcuPointList.
        String noun_name = getIntent().getStringExtra("noun_name");
        TextView tv_title = findViewById(R.id.tv_title);
        RelativeLayout rl_others = findViewById(R.id.rl_others);
        rl_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeridianListActivity.this.finish();
            }
        });
        tv_title.setText(noun_name);
        RecyclerView recy_acoupoint = findViewById(R.id.recy_acoupoint);
        // Kept in a field because onItemClick indexes this same list, which is also the list given
        // to the adapter.
        acuPointBeans = JsonUtils.getAcuPointList(this, noun_name);
        recy_acoupoint.setLayoutManager(new LinearLayoutManager(this));
        AcupointAdapter acupointAdapter = new AcupointAdapter();
        acupointAdapter.setOnItemClickListener(this);
        recy_acoupoint.setAdapter(acupointAdapter);
        acupointAdapter.setNewData(acuPointBeans);

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes acuPointBeans directly, so it stays valid only while the adapter
        // shows that same list; subscribers to "event_cnhuman_torefresh" receive the iso code.
        EventBusUtils.post(new Event("event_cnhuman_torefresh",acuPointBeans.get(position).getIso_code()));
        finish();
    }
}
