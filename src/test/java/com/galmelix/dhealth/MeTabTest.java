/*
 * Tests the Me tab of the home screen, the screens it opens, and the member-info editor, each
 * against its own stub BackendServer. meTab seeds a user with a plan and messages, logs in, opens
 * home and selects the personal tab. Data arrives asynchronously, so the tests poll with waitUntil
 * before reading RecyclerView rows through text or fragment views through view. The server field
 * always holds the backend the test started, so tearDown can stop it.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.mvp.view.fragment.my.ContactUsActivity;
import com.galmelix.dhealth.mvp.view.fragment.my.MyReadFragment;
import com.galmelix.dhealth.mvp.view.fragment.my.UpdateMemberInfoActivity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/** The Me tab, its unread messages, the messages, feedback, contact and my-reads screens. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Set by whichever backend start the test uses, either meTab or a direct start, and read by
     * tearDown.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unreadMessagesShowThenAllRead() throws Exception {
        // Seeds two messages, of types "0" and "3", which become the two list rows checked below.
        MainHomeV3Activity home = meTab("13800000060", "0", "3");
        View dot = home.findViewById(R.id.iv_red_dot);
        AppTestSupport.waitUntil(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());

        AppTestSupport.tap(home.findViewById(R.id.ll_health_order));
        // The health-order entry opens a web page whose URL carries the logged-in user's token as
        // ut.
        assertEquals("https://portal.example/html/dhealth/orderList?ut=" + UserManager.getUser().getUt(),
                AppTestSupport.nextStarted(home).getStringExtra("commonwebview_url"));

        AppTestSupport.tap(home.findViewById(R.id.iv_message));
        AppTestSupport.waitUntil(() -> false);
        RecyclerView list = home.findViewById(R.id.rcy_message_list);
        // Rows appear only after the server call returns, so the child count is polled until both
        // messages are shown.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("反馈回复", text(list.getChildAt(0), R.id.tv_msg_title));
        assertEquals("报告单识别完成", text(list.getChildAt(1), R.id.tv_msg_title));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_unread_dot).getVisibility());

        // Read-all must clear every unread dot, and the server's unread counts, asked through the
        // app's own API, must then be an empty list.
        AppTestSupport.tap(home.findViewById(R.id.tv_all_read));
        AppTestSupport.waitUntil(() -> list.getChildAt(0).findViewById(R.id.iv_unread_dot).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_unread_dot).getVisibility());
        assertTrue(HealthDataManager.getService().listUnreadMessageCounts().blockingFirst().getData().isEmpty());
    }

    @Test
    public void feedbackIsSentAndListedEmptyIsRefused() throws Exception {
        MainHomeV3Activity home = meTab("13800000061");
        AppTestSupport.tap(home.findViewById(R.id.ll_conact_us));
        assertEquals(ContactUsActivity.class.getName(), AppTestSupport.nextStarted(home).getComponent().getClassName());

        AppTestSupport.tap(home.findViewById(R.id.ll_reback));
        AppTestSupport.waitUntil(() -> false);
        // Submitting with the box empty is refused at once with 请输入反馈内容, so the toast is read
        // without waiting.
        AppTestSupport.tap(home.findViewById(R.id.btn_submit));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) home.findViewById(R.id.et_feedback)).setText("步数统计不准");
        AppTestSupport.tap(home.findViewById(R.id.btn_submit));
        AppTestSupport.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = home.findViewById(R.id.rcy_feedback_list_all);
        // The feedback just sent must be listed together with the sender's phone.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("步数统计不准", text(list.getChildAt(0), R.id.tv_feedback_content));
        assertEquals("13800000061", text(list.getChildAt(0), R.id.tv_tel));
    }

    @Test
    public void myReadsListTheReadReportsNoneHeld() throws Exception {
        MainHomeV3Activity home = meTab("13800000062");
        AppTestSupport.tap(home.findViewById(R.id.ll_read));
        View[] page = new View[1];
        // The found view is stored in a one-element array because a lambda can capture only
        // effectively final locals; view returns null until the fragment's view exists.
        AppTestSupport.waitUntil(() -> (page[0] = view(home.getSupportFragmentManager(), MyReadFragment.class)) != null);
        RecyclerView reports = page[0].findViewById(R.id.recy_medical);
        // A user with no read reports still gets one row, which is the no-data placeholder.
        AppTestSupport.waitUntil(() -> reports.getChildCount() == 1);
        assertEquals("暂无数据", text(reports.getChildAt(0), R.id.tv_nodataNotice)); // the stand-in holds no reports
    }

    @Test
    public void memberInfoShowsTheProfileRefusesAnOddHeight() throws Exception {
        // This test starts its own backend because it opens UpdateMemberInfoActivity directly
        // instead of going through meTab.
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000063", "pass1234");
        server.addProfile("13800000063", "1", "1985-02-03", "163", "55");
        AppTestSupport.loginAs("13800000063", "pass1234");
        UpdateMemberInfoActivity info = org.robolectric.Robolectric.buildActivity(UpdateMemberInfoActivity.class).setup().get();
        TextView height = info.findViewById(R.id.member_height_tv);
        // Profile fields fill in asynchronously, so the height text is polled before any field is
        // read.
        AppTestSupport.waitUntil(() -> height.length() > 0);
        assertEquals("163", height.getText().toString());
        // The profile's sex value "1" is shown as 女.
        assertEquals("女", ((TextView) info.findViewById(R.id.member_sex_tv)).getText().toString());
        assertEquals("1985-02-03", ((TextView) info.findViewById(R.id.member_birthday_tv)).getText().toString());

        // A height of 100 is refused with 请输入合理身高, while 171 below is accepted.
        height.setText("100");
        AppTestSupport.tap(info.findViewById(R.id.member_save));
        assertEquals("请输入合理身高", ShadowToast.getTextOfLatestToast());

        // With these permissions granted, tapping the avatar starts a picker without asking for
        // permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.tap(info.findViewById(R.id.member_head));
        Intent picker = AppTestSupport.nextStarted(info);
        // These bytes are written to a cache file, and its path is handed back to the activity as
        // the picker's "select_result" list.
        File image = new File(info.getCacheDir(), "face.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 4, 5, 6};
        Files.write(image.toPath(), bytes);
        ArrayList<String> paths = new ArrayList<>(List.of(image.getAbsolutePath()));
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        height.setText("171");
        AppTestSupport.tap(info.findViewById(R.id.member_save));
        AppTestSupport.waitUntil(info::isFinishing); // the avatar went to the object storage, then the profile was saved
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("171", AppTestSupport.profile().getHeight());
        // The saved avatar URL must serve exactly the bytes that were picked.
        try (InputStream in = new URL(UserManager.getUser().getAvatar()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** A logged-in user with a blood-pressure plan and these messages, on the Me tab. */
    static MainHomeV3Activity meTab(BackendServer server, String phone, String... messages) throws Exception {
        // Static so other tests can build a Me tab on their own server; every user made here has
        // the password pass1234 and target "1".
        server.addUser(phone, "pass1234");
        server.addTarget(phone, "1");
        for (String type : messages) {
            server.addMessage(phone, type);
        }
        AppTestSupport.loginAs(phone, "pass1234");
        MainHomeV3Activity home = AppTestSupport.openHome();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigationm_personal);
        // Selecting the personal item switches to Me, and this pause lets the tab's fragment load.
        AppTestSupport.waitUntil(() -> false);
        return home;
    }

    /**
     * Starts the backend and keeps it in the field so that tearDown stops it.
     */
    private MainHomeV3Activity meTab(String phone, String... messages) throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        return meTab(server, phone, messages);
    }

    /** The view of the shown fragment of that type. */
    static View view(androidx.fragment.app.FragmentManager fm, Class<?> type) {
        // Depth-first search: a fragment of the requested type yields its view, and any other
        // fragment is searched through its child manager; a match with no view yet yields null,
        // and the search moves on.
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            View found = type.isInstance(f) ? f.getView() : view(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(View row, int id) {
        // Casts to TextView, so the id must name a TextView or one of its subclasses in that row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
