/*
 * Screen that shows activity_contact_us. Its back arrow iv_back closes the activity and nothing
 * else.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseActivity;

/**
 * The "contact us" page of the Me tab.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
