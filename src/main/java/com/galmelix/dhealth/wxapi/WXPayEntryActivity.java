/*
 * Receives WeChat Pay results from the SDK and reports them over the event bus. The launching
 * intent, and any later one delivered through onNewIntent, goes to handleIntent, which calls back
 * onReq or onResp.
 */
package com.galmelix.dhealth.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.LogUtils;

import com.galmelix.dhealth.config.AppConfig;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.vellanor.common.bean.Event;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI wxApi;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with AppConfig.userId as the app id, and that id is also logged.
		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.userId);
		LogUtil.logError("WXPayEntryActivity,id==="+AppConfig.userId);
        wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent matched to the newest delivery before it is handled.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtils.log("errCode = " + req.openId);
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.log("onPayFinish, errCode = " + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Only errCode 0 counts as paid, and any other code, including cancel, posts the
			// failure event.
			if (resp.errCode == 0){
				EventBusUtils.post(new Event("wechatPay_success"));
			}else{
				EventBusUtils.post(new Event("wechatPay_failed"));
			}
			// Finishes only for pay responses, so other response types leave the activity open.
			finish();
		}
	}
}
