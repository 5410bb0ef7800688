/*
 * A test that drives the where-does-it-hurt flow from the home screen's engine callbacks:
 * OnDguidClick opens the where-hurt screen, OnSceneFinish makes its back arrow visible,
 * OnDguidBodyClick opens the symptom list for a body part, and choosing a symptom opens a web page
 * whose URL carries symptom, gender and age. Each launched screen is started from the intent the
 * previous one recorded, via AppTestSupport.nextStarted and launch. The gender saved in
 * UserManager decides which region tabs are offered and which one is selected. There is no setUp,
 * so the test starts the backend itself and tearDown relies on that having happened.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.galmelix.dhealth.mvp.view.activity.ada.WhereHurtSymTypeActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.vellanor.common.bean.User;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** The engine's OnDguidClick opens the where-does-it-hurt triage: a body part's regions as the user's sex allows, a symptom's triage page. */
@RunWith(RobolectricTestRunner.class)
public class WhereHurtTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins tab titles with commas, e.g. tabs "腹" and "妇科" give "腹,妇科", so one string comparison
     * checks both the count and the order of the tabs.
     */
    private static String tabs(Activity page) {
        SlidingTabLayout tabs = page.findViewById(R.id.sldtbl_sym_type);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            s.append(i == 0 ? "" : ",").append(tabs.getTitleView(i).getText());
        }
        return s.toString();
    }

    /**
     * Saves the gender on the stored user so screens launched afterwards read it; per the
     * assertions below, "1" leads to gender 女 in the URL and "0" to the 男科 tab.
     */
    private static void sex(String gender) {
        User user = UserManager.getUser(); // as the login keeps the profile's sex
        user.setGender(gender);
        UserManager.saveUser(user);
    }

    @Test
    public void symptomOpensTriageForTheUsersSex() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        MainHomeV3Activity home = AppTestSupport.loggedInHome(server, "13800000094");
        server.addProfile("13800000094", "1", "1990-05-01", "165", "60");
        sex("1");

        home.OnDguidClick("1");
        Activity where = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        // The back arrow starts hidden and must only appear once the engine reports its scene
        // finished.
        assertEquals(View.INVISIBLE, where.findViewById(R.id.iv_back).getVisibility());
        home.OnSceneFinish("natengdianna");
        AppTestSupport.waitUntil(() -> false);
        assertEquals(View.VISIBLE, where.findViewById(R.id.iv_back).getVisibility());

        home.OnDguidBodyClick("abdomen:妇科"); // the user touched the belly, its women's region
        Activity symptoms = AppTestSupport.launch(AppTestSupport.nextStarted(where)).get();
        // The title is the body part's name, while the tabs list the regions allowed for the saved
        // sex; tab 1 is current because the touched region 妇科 is the second tab.
        assertEquals("腹部", ((TextView) symptoms.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("腹,妇科", tabs(symptoms));
        assertEquals(1, ((SlidingTabLayout) symptoms.findViewById(R.id.sldtbl_sym_type)).getCurrentTab());
        // The symptom list fills in after the screen opens, so the test waits for the item before
        // clicking it.
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(symptoms.getWindow().getDecorView(), "月经不调") != null);
        AppTestSupport.choose(symptoms, "月经不调");

        // The triage page is expected to be launched through the where-hurt screen, so its intent
        // is taken from where rather than from symptoms.
        Activity page = AppTestSupport.launch(AppTestSupport.nextStarted(where)).get();
        Uri url = Uri.parse(shadowOf(AppTestSupport.web(page.findViewById(R.id.common_webview))).getLastLoadedUrl());
        assertEquals("zuoshou.example", url.getHost());
        assertEquals("月经不调", url.getQueryParameter("symptom"));
        assertEquals("女", url.getQueryParameter("gender"));
        // The age depends on today's date against the profile's birth date, so only its 岁 suffix
        // is checked.
        assertTrue(url.getQueryParameter("age").endsWith("岁"));

        // a man touching the belly gets the men's region instead
        sex("0");
        // Launched directly with PARTS_NAME "abdomen:腹", the part before the colon and the region
        // after it, as OnDguidBodyClick passed it above.
        Activity his = AppTestSupport.launch(new Intent(home, WhereHurtSymTypeActivity.class).putExtra("PARTS_NAME", "abdomen:腹")).get();
        assertEquals("腹,男科", tabs(his));
        // Tab 0 is current because the requested region 腹 is the first tab.
        assertEquals(0, ((SlidingTabLayout) his.findViewById(R.id.sldtbl_sym_type)).getCurrentTab());
    }
}
