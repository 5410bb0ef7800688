/*
 * Checks that binding WeChat on the settings screen turns its button from 绑定 (bind) to 解绑
 * (unbind), that a freshly opened screen still shows the bound account, that unbinding turns it
 * back, and that confirmed logout clears the user's ut and starts LoginActivity. Each test starts
 * its own backend, adds a user, logs in as that user, then opens the screen through open(), which
 * returns only once the phone number has loaded.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.galmelix.dhealth.mvp.view.activity.SettingsNewActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Binding and unbinding WeChat on the settings screen, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The backend the running test started; tearDown stops it after each test.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindShowsOnReturnThenUnbind() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000030", "pass1234");
        AppTestSupport.loginAs("13800000030", "pass1234");
        SettingsNewActivity settings = open();
        TextView bind = settings.findViewById(R.id.tv_bind);
        assertEquals("绑定", bind.getText().toString());

        // The tap sends the app to WeChat, so WeChat's answer with the code s1 can only be given
        // after it.
        AppTestSupport.tap(bind);
        AppTestSupport.wechatAnswers("s1");
        // Binding finishes only after the backend answers, so the button's text is awaited before
        // the toast is read.
        AppTestSupport.waitUntil(() -> "解绑".contentEquals(bind.getText()));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        settings.finish();

        // A new screen reads the bound state from the backend, not from the finished screen's
        // views.
        SettingsNewActivity again = open();
        TextView bound = again.findViewById(R.id.tv_bind);
        AppTestSupport.waitUntil(() -> "解绑".contentEquals(bound.getText()));
        // The backend names the bound account 微信用户 followed by the code WeChat answered, here s1.
        assertEquals("微信用户s1", ((TextView) again.findViewById(R.id.tv_wechatName)).getText().toString());
        AppTestSupport.tap(bound);
        AppTestSupport.waitUntil(() -> "绑定".contentEquals(bound.getText()));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000031", "pass1234");
        AppTestSupport.loginAs("13800000031", "pass1234");
        SettingsNewActivity settings = open();

        AppTestSupport.tap(settings.findViewById(R.id.tv_logout));
        // Logout first asks in a dialog; btn_right confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(settings).getComponent().getClassName());
        assertNull(UserManager.getUser().getUt());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the activity through create, start and resume, then waits until tv_phone has text,
     * which callers rely on before they read tv_bind.
     */
    private static SettingsNewActivity open() throws InterruptedException {
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        TextView phone = settings.findViewById(R.id.tv_phone);
        AppTestSupport.waitUntil(() -> phone.getText().length() > 0);
        return settings;
    }
}
