/*
 * Receives WeChat SDK callbacks for login authorisation and sharing, turns each result into a bus
 * event or a toast, and then closes itself. onCreate makes the window full screen, builds the API
 * object and passes the launching intent to handleIntent, which calls back onReq or onResp.
 */
package com.galmelix.dhealth.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.vellanor.common.utils.EventBusUtils;

import com.galmelix.dhealth.config.AppConfig;
import com.vellanor.common.bean.Event;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI wxApi;
	/**
	 * Holds the auth response after the cast in onResp, so its error code and code can be read.
	 */
	private SendAuth.Resp authResp;
	//授权 1
	public int sendAuthType = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The app id passed here is AppConfig.userToken, and the third argument asks the SDK to
        // check the app signature.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.userToken, true);
        wxApi.handleIntent(this.getIntent(), this);
    }
    
    ///接收请求的回调onReq
    @Override
    public void onReq(BaseReq baseReq) { }
    /**
	 * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	 */
	@Override
	public void onResp(BaseResp baseResp) {
		Log.d("WXEntryActivity","baseResp");
		System.out.println("------------------------"+baseResp.getType());
		// 获取微信授权码
		if (sendAuthType == baseResp.getType()){
			authResp = (SendAuth.Resp) baseResp;

			// Error codes other than these three produce no toast and no event.
			switch (authResp.errCode){
				case BaseResp.ErrCode.ERR_OK:
					// 用户同意
					String code = String.valueOf(authResp.code);
					Log.d("WXEntryActivity","auth code received");
					EventBus.getDefault().post(new Event("wechatLogin", code));
					break;

				case BaseResp.ErrCode.ERR_USER_CANCEL:
					// 用户取消
					Toast.makeText(this, "用户取消登录", Toast.LENGTH_LONG).show();
					break;

				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					// 用户拒绝授权
					Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_LONG).show();
					break;
			}
		}else {
			System.out.println("------------分享回调------------");
			// On share, success posts one event, while cancel and denial each show a toast and
			// post the same failure event.
			switch (baseResp.errCode){
				case BaseResp.ErrCode.ERR_OK:
					EventBusUtils.post(new Event( "wechatShareTimeLine_success"));
					break;

				case BaseResp.ErrCode.ERR_USER_CANCEL:
					// 用户取消
					Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
					EventBusUtils.post(new Event( "wechatShareTimeLine_failed"));
					break;

				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					// 用户拒绝授权
					Toast.makeText(this, "分享拒绝", Toast.LENGTH_LONG).show();
					EventBusUtils.post(new Event( "wechatShareTimeLine_failed"));
					break;
			}
		}
		// Runs after every branch, so each response closes the activity.
		finish();
	}
}
