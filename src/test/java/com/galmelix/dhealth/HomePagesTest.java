/*
 * Checks the home screen's entry points against a local backend. These are the banner area, hidden
 * or shown by backend data, and its web page; the smart-service test page and its JavaScript
 * calls; the service cards' target screens; and the mall tab, which opens the Youzan SDK mall or a
 * web shop depending on a backend switch. Each test gets a fresh backend with one user; all log in
 * first except the last, which stays a visitor. Started activities are read back as intents and,
 * where needed, launched so their web views can be inspected.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWhiteWebViewActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v3.activity.unity.WhereHurtActivity;
import com.galmelix.dhealth.v4.activity.DiseaseManageActivity;
import com.galmelix.dhealth.v4.MallHelper;
import com.galmelix.dhealth.v4.activity.YouzanMallActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellanor.common.utils.UserManager;
import com.youzan.androidsdk.YouzanSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.BackendServer;

/** Home's pages: smart-service test, banners, service cards, the mall by its switch. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    /**
     * One per test, created in setUp and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000070", "pass1234");
        MallHelper.INSTANCE.reset(); // the mall login an earlier test's user left, as logout clears it
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** No banner configured hides the banner; a configured one shows and opens its page, whose surveyComplete closes it. */
    @Test
    public void bannerOpensItsPage() throws Exception {
        AppTestSupport.loginAs("13800000070", "pass1234");
        MainHomeV3Activity home = AppTestSupport.openHome();
        // With no banner configured on the backend, the banner block stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.constraintLayout).getVisibility());

        // The image bytes come from a project file by a relative path, so the test needs the
        // module directory as its working directory.
        server.addBanner("春季义诊", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_tab_mall.png")),
                "https://portal.example/html/dhealth-appx-front/activityIndex?id=7");
        // Home is opened again so the newly added banner is fetched.
        home = AppTestSupport.openHome();
        View banner = home.findViewById(R.id.constraintLayout);
        AppTestSupport.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        // Tapping the banner pager opens the banner's link in the common web view.
        AppTestSupport.tap(home.findViewById(R.id.home_vp));
        Intent page = AppTestSupport.nextStarted(home);
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());

        Activity web = AppTestSupport.launch(page).get();
        assertEquals("春季义诊", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://portal.example/html/dhealth-appx-front/activityIndex?id=7",
                shadowOf(AppTestSupport.web(web.findViewById(R.id.common_webview))).getLastLoadedUrl());
        // The page's surveyComplete call closes the web activity.
        AppTestSupport.callPage(AppTestSupport.web(web.findViewById(R.id.common_webview)), "surveyComplete", "");
        assertTrue(web.isFinishing());
    }

    /** The smart-service test page gets the token; jumpModule routes by the user's order (none: buy the service); goBack closes it. */
    @Test
    public void smartServiceTestRoutesByOrder() throws Exception {
        AppTestSupport.loginAs("13800000070", "pass1234");
        MainHomeV3Activity home = AppTestSupport.openHome();
        AppTestSupport.tap(home.findViewById(R.id.cl_quez));
        Intent intent = AppTestSupport.nextStarted(home);
        assertEquals(CommonWhiteWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity test = AppTestSupport.launch(intent).get();
        android.webkit.WebView web = AppTestSupport.web(test.findViewById(R.id.common_webview));
        // The page URL ends with the logged-in user's token as the ut parameter.
        assertEquals("https://portal.example/html/dhealth-appx-front/smartServiceTest?ut=" + UserManager.getUser().getUt(),
                shadowOf(web).getLastLoadedUrl());

        AppTestSupport.callPage(web, "jumpModule", "hypertensionManage");
        Intent next = AppTestSupport.nextStarted(test);
        assertEquals(DiseaseManageActivity.class.getName(), next.getComponent().getClassName());
        // This user has no order, so the module jump leads to the service purchase page.
        assertTrue(next.getStringExtra("url").contains("/buyService?"));
        AppTestSupport.callPage(web, "goBack", "");
        assertTrue(test.isFinishing());
    }

    /** The service cards open triage, the appointment page and, without an order, the service purchase. */
    @Test
    public void serviceCardsOpenTheirScreens() throws Exception {
        AppTestSupport.loginAs("13800000070", "pass1234");
        MainHomeV3Activity home = AppTestSupport.openHome();
        // Each card tap starts one activity, and nextStarted reads them back in order, so each
        // assert follows its own tap.
        AppTestSupport.tap(home.findViewById(R.id.cd_ai));
        assertEquals(WhereHurtActivity.class.getName(), AppTestSupport.nextStarted(home).getComponent().getClassName());
        AppTestSupport.tap(home.findViewById(R.id.cd_pre_call));
        Intent doctor = AppTestSupport.nextStarted(home);
        assertEquals(GdoctorWebActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("预约挂号", doctor.getStringExtra("title"));
        AppTestSupport.tap(home.findViewById(R.id.cd_slow_disease));
        Intent service = AppTestSupport.nextStarted(home);
        assertEquals(DiseaseManageActivity.class.getName(), service.getComponent().getClassName());
        // Without an order the chronic disease card also leads to the purchase page.
        assertTrue(service.getStringExtra("url").contains("/buyService?"));
    }

    /** With the switch on the Youzan mall opens and syncs the user's mall login; off, the web shop opens. */
    @Test
    public void mallOpensBySwitch() throws Exception {
        AppTestSupport.loginAs("13800000070", "pass1234");
        // The switch is turned on before home opens, so the Youzan mall activity is expected.
        server.setSwitch("youzan", "1");
        MainHomeV3Activity home = AppTestSupport.openHome();
        BottomNavigationView tabs = home.findViewById(R.id.bottomNavigationView);
        tabs.setSelectedItemId(R.id.navigation_mall);
        Intent mall = AppTestSupport.nextStarted(home);
        assertEquals(YouzanMallActivity.class.getName(), mall.getComponent().getClassName());
        AppTestSupport.launch(mall);
        // The mall login is synced asynchronously, so the SDK token appears some time after
        // launch.
        AppTestSupport.waitUntil(() -> YouzanSDK.currentToken() != null);
        // Compared with a fresh loginYouzan call to the backend rather than with a fixed value.
        assertEquals(mallToken(), YouzanSDK.currentToken().getAccessToken());

        // Turning the switch off between two tab selections must send the next mall selection to
        // the web shop, so the switch is read again on each selection.
        server.setSwitch("youzan", "0");
        tabs.setSelectedItemId(R.id.navigation_mall);
        Intent shop = AppTestSupport.nextStarted(home);
        assertEquals(CommonWebViewActivity.class.getName(), shop.getComponent().getClassName());
        // The web shop's URL carries the user's token as ut.
        assertEquals("https://app.example/html/dhealth-appx-front/shopList?ut=" + UserManager.getUser().getUt(),
                shop.getStringExtra("commonwebview_url"));
    }

    /** A visitor in the Youzan mall is sent to login when the shop asks who the user is. */
    @Test
    public void touristOpeningTheMallGoesToLogin() throws Exception {
        // There is no login here, so the user is a visitor.
        server.setSwitch("youzan", "1");
        MainHomeV3Activity home = AppTestSupport.openHome();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_mall);
        Activity mall = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        // Launching the mall as a visitor starts the login screen.
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(mall).getComponent().getClassName());
    }

    /** The user's mall login as the backend gives it. */
    private static String mallToken() {
        // Makes its own blocking request, so the expected token is whatever the backend hands out
        // at that moment.
        return HealthDataManager.getService().loginYouzan().blockingFirst().getData().getAccess_token();
    }
}
