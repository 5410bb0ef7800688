/*
 * Each test builds one H5 activity under Robolectric against a fresh local backend with a
 * logged-in user, and reads the WebView's shadow to check the last loaded URL ends with that
 * user's ut token. Page-side JavaScript calls are simulated by name through
 * AppTestSupport.callPage, and AppTestSupport.nextStarted reports the activity the call launched,
 * so the assertions check routing rather than page content. The URL assertions read the token from
 * UserManager.getUser(), so they rely on the login done in setUp before any activity is built.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galmelix.dhealth.mvp.view.activity.DataEntryActivity_Web;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebFirstActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v4.activity.DataEntryV4Activity;
import com.galmelix.dhealth.v4.activity.HealthPlanActivity;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** The app's H5 pages get the user's token, and their JavaScript calls route as written. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private BackendServer server;

    /**
     * Runs before every test, so each test gets its own backend and a user that is already logged
     * in.
     */
    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        // The account is added before loginAs so the login has a matching user on the backend.
        server.addUser("13800000060", "pass1234");
        AppTestSupport.loginAs("13800000060", "pass1234");
    }

    /**
     * setUp starts a new server for every test, so each one must be stopped here.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /** The first profile page (as login opens it) carries the token; its userInfo call opens home. */
    @Test
    public void profileEntryPageOpensHome() throws Exception {
        // The URLNMAE extra names the page: "setTarget" is appended to the front-end base path,
        // giving ".../dhealth-appx-front/setTarget?ut=<token>" as asserted below.
        Intent intent = new Intent().putExtra(DataEntryActivity_Web.URLNMAE, "setTarget");
        DataEntryActivity_Web page = Robolectric.buildActivity(DataEntryActivity_Web.class, intent).setup().get();
        WebView web = AppTestSupport.web(page.findViewById(R.id.common_webview));
        assertEquals("https://portal.health.example/html/dhealth-appx-front/setTarget?ut=" + UserManager.getUser().getUt(),
                shadowOf(web).getLastLoadedUrl());

        // Simulates the page calling the bridge method userInfo with no arguments; the expected
        // result is a launch of the home screen.
        AppTestSupport.callPage(web, "userInfo");
        assertEquals(MainHomeV3Activity.class.getName(), AppTestSupport.nextStarted(page).getComponent().getClassName());

        // a second page opened in it: the back key steps back to the first, the screen stays
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://portal.health.example/html/dhealth-appx-front/selectSex");
        // A full down/up pair is sent, since a back key is reported as one press only after both
        // events.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The screen staying open shows the back key stepped the WebView's history instead of
        // closing the activity.
        assertFalse(page.isFinishing());
    }

    /** The first survey page marks the survey seen on the stand-in, asks for the policy, and toHomePage opens home. */
    @Test
    public void firstSurveyPageMarksItSeenAndOpensHome() throws Exception {
        // Built with no extras: the page name and host are fixed by the activity, so the expected
        // URL uses h5.example and surveyListHome rather than the portal host of the profile page.
        HealthAssessmentWebFirstActivity page = Robolectric.buildActivity(HealthAssessmentWebFirstActivity.class).setup().get();
        WebView web = AppTestSupport.web(page.findViewById(R.id.web_assessment));
        assertEquals("https://h5.example/html/dhealth-appx-front/surveyListHome?ut=" + UserManager.getUser().getUt(),
                shadowOf(web).getLastLoadedUrl());
        // The survey status is written to the backend after the page opens, so the test polls the
        // profile until it reads "0" instead of checking once.
        AppTestSupport.waitUntil(() -> "0".equals(surveyStatus()));

        // The latest dialog is the policy prompt; declining it is expected to open home.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dissagree).performClick();
        assertEquals(MainHomeV3Activity.class.getName(), AppTestSupport.nextStarted(page).getComponent().getClassName());
        // Each nextStarted check takes the next launch in turn, so this second assertion checks a
        // separate launch made by toHomePage.
        AppTestSupport.callPage(web, "toHomePage", "");
        assertEquals(MainHomeV3Activity.class.getName(), AppTestSupport.nextStarted(page).getComponent().getClassName());
    }

    /** The questionnaire's goBack opens the screen its caller asked for; the assessment's goBack closes it. */
    @Test
    public void questionnaireGoBackRoutesByCaller() throws Exception {
        // CODE_FROM tells the questionnaire who opened it; with 1 its goBack must open the health
        // plan screen and close itself.
        Intent intent = new Intent().putExtra(DataEntryV4Activity.CODE_FROM, 1);
        DataEntryV4Activity survey = Robolectric.buildActivity(DataEntryV4Activity.class, intent).setup().get();
        WebView web = AppTestSupport.web(survey.findViewById(R.id.webview));
        // Only the path end and token are checked here, not the host.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/baseSurvey?ut=" + UserManager.getUser().getUt()));
        AppTestSupport.callPage(web, "goBack", "");
        assertEquals(HealthPlanActivity.class.getName(), AppTestSupport.nextStarted(survey).getComponent().getClassName());
        assertTrue(survey.isFinishing());

        // The assessment needs no extras; its goBack with argument "1" is expected to close it
        // without a launch being checked.
        Activity assessment = Robolectric.buildActivity(HealthAssessmentWebActivity.class).setup().get();
        AppTestSupport.callPage(AppTestSupport.web(assessment.findViewById(R.id.web_assessment)), "goBack", "1");
        assertTrue(assessment.isFinishing());
    }

    /**
     * Reads the backend's profile anew on every call, so the waitUntil lambda sees each fresh
     * value.
     */
    private static String surveyStatus() {
        return AppTestSupport.profile().getSurveyStatus();
    }
}
