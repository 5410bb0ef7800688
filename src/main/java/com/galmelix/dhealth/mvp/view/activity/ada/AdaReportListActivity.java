package com.galmelix.dhealth.mvp.view.activity.ada;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseActivity;

/**
 * The user's triage reports. The backend offers no call that lists them, so the page shows its
 * empty state.
 */
public class AdaReportListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ada_report_list;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
