/*
 * Plays the 3D engine's calls into home by invoking home's callback methods directly, the way
 * Unity calls them by name, and checks the WeChat Pay callback. The activity click opens the
 * activity page with the user's token, and a failed payment response handed to WXPayEntryActivity
 * makes that page run its failure script. The engine's progress, scene finish and sub-page title
 * calls are checked on home's overlay and on the 3D screen.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v3.activity.unity.HomeUnityActivity;
import com.galmelix.dhealth.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** The 3D engine's calls into home (as Unity makes them by name) and the WeChat Pay callback. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000091", "pass1234");
        AppTestSupport.loginAs("13800000091", "pass1234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The engine's activity click opens the activity page with the user's token; a payment there that fails tells the page. */
    @Test
    public void activityClickOpensPageAndFailedPayReachesIt() throws Exception {
        MainHomeV3Activity home = AppTestSupport.openHome();
        home.OnActivityClick("1");
        Intent next = AppTestSupport.nextStarted(home);
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        // Only the prefix is checked, since the userId value follows it.
        assertTrue(next.getStringExtra("commonwebview_url").startsWith(
                "https://portal.example/html/dhealth-appx-front/activityIndex?ut=" + UserManager.getUser().getUt() + "&userId="));

        CommonWebViewActivity page = AppTestSupport.<CommonWebViewActivity>launch(next).get();
        WebView web = AppTestSupport.web(page.findViewById(R.id.common_webview));
        // Calls the page's wechatPay bridge with a payment request, as the page's script would.
        AppTestSupport.callPage(web, "wechatPay", "{\"appid\":\"wxapp\",\"partnerid\":\"p1\",\"prepayid\":\"o1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The pay callback activity is built on its own; a user-cancel response must still reach
        // the page, which then loads javascript:toPayFailed().
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        AppTestSupport.waitUntil(() -> "javascript:toPayFailed()".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("javascript:toPayFailed()", shadowOf(web).getLastLoadedUrl());
    }

    /** The engine's loading progress shows on home's overlay, the scene's finish hides it, and its sub-page's title shows on the 3D screen. */
    @Test
    public void sceneProgressAndFinishReachHome() throws Exception {
        MainHomeV3Activity home = AppTestSupport.openHome();
        home.NotifyProgressPercent(40, "正在加载人体模型");
        AppTestSupport.waitUntil(() -> false);
        // The percent is shown with a prefix, and the message goes to the description line.
        assertEquals("加载中40%", ((TextView) home.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("正在加载人体模型", ((TextView) home.findViewById(R.id.tv_unity_desc)).getText().toString());

        // Finishing the individual scene hides the progress overlay.
        home.OnIndividualSceneFinish("individual");
        AppTestSupport.waitUntil(() -> false);
        assertEquals(View.GONE, home.findViewById(R.id.rl_progress).getVisibility());

        // the scene's sub-page names itself on the 3D screen the profile page opens
        Activity scene = Robolectric.buildActivity(HomeUnityActivity.class).setup().get();
        home.ShowIndividualTopBarTitle("心脏系统");
        AppTestSupport.waitUntil(() -> false);
        assertEquals("心脏系统", ((TextView) scene.findViewById(R.id.tv_title)).getText().toString());
    }
}
