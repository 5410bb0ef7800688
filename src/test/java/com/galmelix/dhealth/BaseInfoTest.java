/*
 * Opens the basic-info page of the Data tab and edits each field. Name and height go through
 * separate edit activities that reject bad input with a toast or by staying open; sex goes through
 * a list dialog and birth date through a date-picker dialog. Saved values are read back through
 * the profile API, and a second home screen checks that the page shows them after loading. The
 * save helper resets the toast before each tap so its wait can tell a new toast from an old one.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The Data tab's basic info page: name, height, sex and birth date, each saved to the stand-in and shown again. */
@RunWith(RobolectricTestRunner.class)
public class BaseInfoTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editsAreSavedAndShownAgain() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000040", "pass1234");
        server.addTarget("13800000040", "1");
        AppTestSupport.loginAs("13800000040", "pass1234");
        MainHomeV3Activity home = openBaseInfo();

        Activity name = edit(home, R.id.member_name);
        // An empty name is refused with a toast and the screen stays open, so the same activity is
        // reused for the valid name.
        save(name, "");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        save(name, "张三");
        AppTestSupport.waitUntil(name::isFinishing);
        assertEquals("张三", text(home, R.id.member_name_tv));

        Activity height = edit(home, R.id.rl_height);
        save(height, "300");
        // Idling for a further full waitUntil period gives a wrongly sent request time to finish
        // the screen before the check below.
        AppTestSupport.waitUntil(() -> false);
        assertFalse("out of range: not sent", height.isFinishing());
        save(height, "175");
        AppTestSupport.waitUntil(height::isFinishing);
        assertEquals("175", text(home, R.id.member_height_tv));

        AppTestSupport.tap(home.findViewById(R.id.member_sex));
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_context)).getChildAt(1)
                .findViewById(R.id.tv_text).performClick();
        AppTestSupport.waitUntil(() -> "1".equals(AppTestSupport.profile().getGender()));

        AppTestSupport.tap(home.findViewById(R.id.member_birthday)); // the picker starts on today
        // Reset after the tap so the toast checked below can only come from confirming the picker.
        // Confirming the untouched picker submits today's date, an age below the allowed range, so
        // a toast is expected instead of a save.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您的年龄需要在1岁以上,120岁以下，我们才能更好的为您服务", ShadowToast.getTextOfLatestToast());
        AppTestSupport.tap(home.findViewById(R.id.member_birthday));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's custom area holds a container whose first child is the DatePicker.
        ViewGroup box = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((DatePicker) box.getChildAt(0)).updateDate(1990, 4, 1);
        // DatePicker months count from zero, so the 4 set above is the fifth month, as the birth
        // string in the next wait shows.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> "1990-05-01".equals(AppTestSupport.profile().getBirth()));
        UserInfoData saved = AppTestSupport.profile();
        assertEquals("张三", saved.getName());
        assertEquals("175", saved.getHeight());

        // A new home screen loads the page from the server, so the checks below prove the values
        // were saved and not just kept on screen.
        MainHomeV3Activity again = openBaseInfo();
        AppTestSupport.waitUntil(() -> "女".equals(text(again, R.id.member_sex_tv)));
        assertEquals("张三", text(again, R.id.member_name_tv));
        assertEquals("175", text(again, R.id.member_height_tv));
        assertEquals("1990-05-01", text(again, R.id.member_birthday_tv));
    }

    private static MainHomeV3Activity openBaseInfo() throws InterruptedException {
        MainHomeV3Activity home = AppTestSupport.openHome();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_find);
        AppTestSupport.waitUntil(() -> home.findViewById(R.id.vp_data) != null);
        ((ViewPager) home.findViewById(R.id.vp_data)).setCurrentItem(2);
        // Runs the full waitUntil period so the data page's requests finish before callers read
        // it.
        AppTestSupport.waitUntil(() -> false);
        return home;
    }

    /** Taps the row and opens the edit screen it asks for. */
    private static Activity edit(MainHomeV3Activity home, int row) throws Exception {
        AppTestSupport.tap(home.findViewById(row));
        Intent next = AppTestSupport.nextStarted(home);
        return AppTestSupport.launch(next).get();
    }

    private static void save(Activity screen, String value) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.edt_name)).setText(value);
        ShadowToast.reset();
        AppTestSupport.tap(screen.findViewById(R.id.btn_save));
        // Either a toast (refused input) or a finishing screen (saved) ends the wait. If neither
        // happens, it ends after about five seconds.
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || screen.isFinishing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
