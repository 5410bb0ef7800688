/*
 * Drives the login screen under Robolectric against a stub BackendServer that is started fresh
 * before each test and stopped after it. The tests cover password, SMS, registration, the code
 * countdown, password reset, tourist entry and WeChat login. Each test seeds users on the server,
 * fills fields with type, taps through AppTestSupport, and then checks the next started intent,
 * the latest toast, or the stored user state. SMS codes are read back with server.lastSmsCode
 * after a get-code tap. The login pages are child fragments found by page and find, while
 * registration, reset and binding are activity-level fragments found by top and has.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmelix.dhealth.mvp.view.activity.DataEntryActivity_Web;
import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.ForgetPasswordFragment;
import com.galmelix.dhealth.mvp.view.fragment.login.ForgetSetSuccessFragment;
import com.galmelix.dhealth.mvp.view.fragment.login.RegisterFragment;
import com.galmelix.dhealth.config.AppConfig;
import com.galmelix.dhealth.mvp.view.fragment.login.BindPhoneFragment;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.PwdLoginFragment;
import com.galmelix.dhealth.mvp.view.fragment.login.SmsLoginFragment;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.UserManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The account jobs from the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Started anew for every test, so users and sent codes seeded by one test never reach another.
     */
    private BackendServer server;
    private LoginActivity login;

    /**
     * The backend starts before the activity is built, so it is already listening when the screen
     * comes up; setup() creates, starts and resumes the activity.
     */
    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The condition is always false, so this call is a settle pause for the new screen rather
        // than a wait for a particular state.
        AppTestSupport.waitUntil(() -> false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordLoginOfANewUserOpensProfileEntry() throws Exception {
        // This user has a phone and password but no profile, so the login is expected to lead to
        // profile entry at the "selectSex" step rather than to home.
        server.addUser("13800000001", "abc12345");
        View pwd = page(PwdLoginFragment.class);
        type(pwd, R.id.account_login_phone, "13800000001");
        type(pwd, R.id.code_login_pwd, "abc12345");
        AppTestSupport.tap(pwd.findViewById(R.id.tv_login));
        Intent next = AppTestSupport.nextStarted(login);
        assertEquals(DataEntryActivity_Web.class.getName(), next.getComponent().getClassName());
        assertEquals("selectSex", next.getStringExtra(DataEntryActivity_Web.URLNMAE));
        assertEquals("13800000001", SpUtils.get("userPhone", ""));
        assertNotNull(UserManager.getUser().getUt());
        // The push alias must be the user id as text; for example, user id 42 must give alias
        // "42".
        assertEquals(String.valueOf(UserManager.getUser().getUserId()), cn.jpush.android.api.JPushInterface.getAlias()); // pushes address this user
    }

    @Test
    public void passwordLoginRefusesWhatTheCodeAndServerCheck() throws Exception {
        server.addUser("13800000002", "abc12345");
        View pwd = page(PwdLoginFragment.class);
        type(pwd, R.id.account_login_phone, "1380000");
        type(pwd, R.id.code_login_pwd, "abc12345");
        // The first two refusals are app-side checks whose toasts are read at once without
        // waiting: the 7-digit phone "1380000", then the 5-character password "12345".
        AppTestSupport.tap(pwd.findViewById(R.id.tv_login));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(pwd, R.id.account_login_phone, "13800000002");
        type(pwd, R.id.code_login_pwd, "12345");
        AppTestSupport.tap(pwd.findViewById(R.id.tv_login));
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());

        type(pwd, R.id.account_login_phone, "13800000009");
        type(pwd, R.id.code_login_pwd, "abc12345");
        // The last two refusals need the server's answer, so the toast is reset and awaited:
        // 13800000009 was never added, and abc123456 differs from the stored abc12345.
        tapAndWaitForToast(pwd, R.id.tv_login);
        assertEquals("用户不存在，请先进行注册", ShadowToast.getTextOfLatestToast());

        type(pwd, R.id.account_login_phone, "13800000002");
        type(pwd, R.id.code_login_pwd, "abc123456");
        tapAndWaitForToast(pwd, R.id.tv_login);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // None of the four refused attempts may have started another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsLoginWithTheServersCode() throws Exception {
        View sms = page(SmsLoginFragment.class);
        type(sms, R.id.code_login_phone, "13800000003");
        AppTestSupport.tap(sms.findViewById(R.id.code_login_sms_get));
        AppTestSupport.waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code that is sure to differ from the one sent: if the server sent 000000 the
        // test types 111111, otherwise it types 000000.
        type(sms, R.id.code_login_sms, "000000".equals(server.lastSmsCode("13800000003", "R")) ? "111111" : "000000");
        tapAndWaitForToast(sms, R.id.tv_login);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // Reads back the code the server last recorded under "R" for this phone, so the second try
        // must log in.
        type(sms, R.id.code_login_sms, server.lastSmsCode("13800000003", "R"));
        AppTestSupport.tap(sms.findViewById(R.id.tv_login));
        Intent next = AppTestSupport.nextStarted(login);
        assertEquals(DataEntryActivity_Web.class.getName(), next.getComponent().getClassName());
        assertNotNull(UserManager.getUser().getUt());
    }

    @Test
    public void registerWithTheServersCodeLogsIn() throws Exception {
        // Registration opens as a fragment added to the activity itself, so it is looked up with
        // top rather than page.
        AppTestSupport.tap(page(PwdLoginFragment.class).findViewById(R.id.account_register));
        AppTestSupport.waitUntil(() -> false);
        View register = top(RegisterFragment.class).requireView();

        // The first ClickableSpan overlapping characters 12 to 13 of the agreement text is invoked
        // directly, and it must open GdoctorWebActivity with the protocol URL.
        TextView agreement = register.findViewById(R.id.agree_user_portal);
        ((Spanned) agreement.getText()).getSpans(12, 13, ClickableSpan.class)[0].onClick(agreement);
        Intent policy = shadowOf(login).getNextStartedActivity();
        assertEquals(GdoctorWebActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("https://portal.example/html/app-front/protocal", policy.getStringExtra(GdoctorWebActivity.GCDOCTOR));

        type(register, R.id.code_login_phone, "13800000004");
        AppTestSupport.tap(register.findViewById(R.id.code_login_sms_get));
        // Waits on the server's record of the sent code rather than on a toast, because that code
        // has to exist before it can be typed.
        AppTestSupport.waitUntil(() -> server.lastSmsCode("13800000004", "R") != null);
        type(register, R.id.code_login_sms, server.lastSmsCode("13800000004", "R"));
        type(register, R.id.mForgetNewPwd, "pass1234");
        tapAndWaitForToast(register, R.id.tv_login);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(UserManager.getUser().getUt());
        // The password chosen during registration must then work for a plain password login.
        assertTrue(serverAccepts("13800000004", "pass1234"));
    }

    @Test
    public void codeCanBeAskedAgainAfterTheCountdown() throws Exception {
        // Swaps the RxJava computation scheduler for a TestScheduler so the countdown moves only
        // when the test advances it; the finally block clears the handler so later tests run on
        // real time.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            AppTestSupport.tap(page(PwdLoginFragment.class).findViewById(R.id.account_register));
            AppTestSupport.waitUntil(() -> false);
            View register = top(RegisterFragment.class).requireView();
            type(register, R.id.code_login_phone, "13800000007");
            TextView getCode = register.findViewById(R.id.code_login_sms_get);
            AppTestSupport.tap(getCode);
            AppTestSupport.waitUntil(() -> server.lastSmsCode("13800000007", "R") != null);
            // the 120 seconds of the countdown pass, one tick a poll
            AppTestSupport.waitUntil(() -> {
                // Each poll advances the virtual clock by one second and then checks the button;
                // after the 120-second countdown the button is enabled again.
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                return getCode.isEnabled();
            });
            assertTrue(getCode.isEnabled());
            // The label returns to 获取验证码, the text shown before any code was requested.
            assertEquals("获取验证码", getCode.getText().toString());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void resetPasswordWithTheServersCode() throws Exception {
        server.addUser("13800000005", "old12345");
        // Forgot-password also opens as an activity-level fragment, so it is found with top.
        AppTestSupport.tap(page(PwdLoginFragment.class).findViewById(R.id.account_forget_pwd));
        AppTestSupport.waitUntil(() -> false);
        View forget = top(ForgetPasswordFragment.class).requireView();
        type(forget, R.id.code_login_phone, "13800000005");
        AppTestSupport.tap(forget.findViewById(R.id.code_login_sms_get));
        // Reset codes are recorded under "F", whereas login and registration use "R", so the
        // lookup uses that key.
        AppTestSupport.waitUntil(() -> server.lastSmsCode("13800000005", "F") != null);
        type(forget, R.id.code_login_sms, server.lastSmsCode("13800000005", "F"));
        type(forget, R.id.mForgetNewPwd, "new12345");
        AppTestSupport.tap(forget.findViewById(R.id.forget_next));
        // Success is shown by ForgetSetSuccessFragment appearing; has turns its absence into false
        // so the wait can keep polling.
        AppTestSupport.waitUntil(() -> has(ForgetSetSuccessFragment.class));
        assertTrue(has(ForgetSetSuccessFragment.class));
        assertTrue(serverAccepts("13800000005", "new12345"));
        // The old password must now be refused; serverAccepts gives false both for a null result
        // and for a thrown refusal.
        assertFalse(serverAccepts("13800000005", "old12345"));
    }

    @Test
    public void touristOpensHome() throws Exception {
        // The tourist button opens home with no login at all and stores the tourist status.
        AppTestSupport.tap(login.findViewById(R.id.tv_first_See));
        Intent next = AppTestSupport.nextStarted(login);
        assertEquals(MainHomeV3Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("user_status_tourist", SpUtils.get("user_status", ""));
    }

    @Test
    public void wechatLoginOfANewWechatUserBindsAPhone() throws Exception {
        AppTestSupport.tap(login.findViewById(R.id.iv_wechat));
        // Tapping WeChat first sets AppConfig.userToken to "wxdhealth", and only then is the
        // consent request sent to the WeChat package.
        AppTestSupport.waitUntil(() -> "wxdhealth".equals(AppConfig.userToken));
        assertEquals("wxdhealth", AppConfig.userToken);
        // the real SDK asks the WeChat app for the user's consent
        assertEquals("com.tencent.mm", AppTestSupport.nextStarted(login).getComponent().getPackageName());

        // wechatAnswers feeds back the authorization code "code1"; because this WeChat account is
        // not yet bound, the app shows BindPhoneFragment.
        AppTestSupport.wechatAnswers("code1");
        AppTestSupport.waitUntil(() -> has(BindPhoneFragment.class));
        View bind = top(BindPhoneFragment.class).requireView();
        type(bind, R.id.code_login_phone, "13800000006");
        AppTestSupport.tap(bind.findViewById(R.id.code_login_sms_get));
        AppTestSupport.waitUntil(() -> server.lastSmsCode("13800000006", "R") != null);
        type(bind, R.id.code_login_sms, server.lastSmsCode("13800000006", "R"));
        AppTestSupport.tap(bind.findViewById(R.id.forget_next));
        assertEquals(DataEntryActivity_Web.class.getName(), AppTestSupport.nextStarted(login).getComponent().getClassName());

        // After clearUser, the same "code1" goes straight to profile entry with a new token and no
        // bind step, because the binding to 13800000006 is now held by the server.
        UserManager.clearUser();
        AppTestSupport.wechatAnswers("code1");
        assertEquals(DataEntryActivity_Web.class.getName(), AppTestSupport.nextStarted(login).getComponent().getClassName());
        assertNotNull(UserManager.getUser().getUt());
    }

    /** Whether the stand-in logs the phone in with the password, asked through the app's own API. */
    private static boolean serverAccepts(String phone, String password) {
        try {
            // Any RuntimeException from passwordLogin counts as a refusal, so a wrong password and
            // an unknown phone both give false.
            return AppTestSupport.passwordLogin(phone, password) != null;
        } catch (RuntimeException refused) {
            return false;
        }
    }

    /**
     * Searches only fragments added directly to the activity and returns the first instance of the
     * type in manager order; when none is present it throws AssertionError.
     */
    private Fragment top(Class<? extends Fragment> type) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Turns the AssertionError from top into false so callers can poll; the null check cannot
     * fail, because top never returns null.
     */
    private boolean has(Class<? extends Fragment> type) {
        try {
            return top(type) != null;
        } catch (AssertionError none) {
            return false;
        }
    }

    private static void tapAndWaitForToast(View page, int id) throws InterruptedException {
        // The reset must come first, or a toast left from an earlier step would end the wait
        // before the server answers.
        ShadowToast.reset();
        AppTestSupport.tap(page.findViewById(id));
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Shows the login page of the type (the screen's switch) and returns its view. */
    private View page(Class<? extends Fragment> type) throws InterruptedException {
        Fragment found = find(login, type);
        // Both login pages exist at once with one hidden, and a single tap on the switch is relied
        // on to show the other page.
        if (found.isHidden()) {
            AppTestSupport.tap(login.findViewById(R.id.change_login_type));
            AppTestSupport.waitUntil(() -> false);
        }
        return found.requireView();
    }

    /**
     * Looks exactly one level down, because the login pages are children of the activity's
     * fragments; deeper nesting is not searched.
     */
    private static Fragment find(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return child;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Sets text directly without key events, so text watchers run but focus and the keyboard are
     * never involved.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }
}
