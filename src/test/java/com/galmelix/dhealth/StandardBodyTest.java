/*
 * Drives the 3D atlas screens by hand: the standard body of a heart model, its part search and a
 * meridian's acupoint list, checking both the views they show and the messages the app sends to
 * the 3D engine, which UnityPlayer.sentMessages records. Calls that the engine makes back into the
 * app are made directly on the logged-in home activity, for example SendMessage, SendFileSize and
 * SendMessageZhongYi, and the results are read from the scene screen's views. Tests clear
 * sentMessages before a step, so a contains check sees only what that step sent. The first visit
 * to the body screen starts a guide, which a test must get past before the panels or the search
 * open.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.mvp.view.activity.Indincator_UserActivity;
import com.galmelix.dhealth.mvp.view.activity.MeridianListActivity;
import com.galmelix.dhealth.mvp.view.activity.StandardBodySearchActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v3.activity.unity.CnMedicineUnityActivity;
import com.galmelix.dhealth.v3.activity.unity.StandardHumanBodyActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** A model's standard body (its systems and parts, a tapped part's details, the part search) and a meridian's acupoints. */
@RunWith(RobolectricTestRunner.class)
public class StandardBodyTest {
    /**
     * The backend the running test started; tearDown stops it after each test.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The standard body of the heart model, as its details page's 打开 opens it. */
    private Activity body(MainHomeV3Activity home) throws Exception {
        // The model's name and code travel as extras; the code XH-01 must come back in the scene
        // change sent to the engine.
        Activity body = AppTestSupport.launch(new Intent(home, StandardHumanBodyActivity.class)
                .putExtra("unity_name", "心脏").putExtra("unity_code", "XH-01")).get();
        assertTrue(UnityPlayer.sentMessages.contains("Global.ChangeScene(pedia:XH-01:406:01)"));
        return body;
    }

    @Test
    public void standardBodyShowsSystemsPartsAndATappedPart() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        MainHomeV3Activity home = AppTestSupport.loggedInHome(server, "13800000091");
        Activity body = body(home);
        View root = body.getWindow().getDecorView();

        // the first visit shows the guide over the scene; 知道了 brings the panels
        Intent guide = AppTestSupport.nextStarted(body);
        // On the first visit the guide is the first activity the body screen starts.
        assertEquals(Indincator_UserActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(View.INVISIBLE, body.findViewById(R.id.rl_system).getVisibility());
        // The guide is launched separately and its iv_iknow tapped; the wait after it lets
        // rl_system turn visible.
        AppTestSupport.tap(AppTestSupport.launch(guide).get().findViewById(R.id.iv_iknow));
        AppTestSupport.waitUntil(() -> false);
        assertEquals(View.VISIBLE, body.findViewById(R.id.rl_system).getVisibility());

        // Cleared so the contains checks below see only what these taps sent.
        UnityPlayer.sentMessages.clear();
        AppTestSupport.tap(body.findViewById(R.id.cd_whole_system));
        AppTestSupport.waitUntil(() -> false);
        assertNotNull(AppTestSupport.shown(root, "肌肉"));
        assertNotNull(AppTestSupport.shown(root, "静脉"));
        RecyclerView list = body.findViewById(R.id.recy_sys_local);
        // One tap on the first row lowers the muscles by one layer, and the message sent carries
        // level 02.
        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.wave_sys)); // muscles shown one layer less
        assertTrue(UnityPlayer.sentMessages.contains("PediaRoot.MobileDisplaySystemByLevel(sys_01:02)"));
        AppTestSupport.tap(body.findViewById(R.id.cd_local_system));
        AppTestSupport.waitUntil(() -> false);
        // Choosing 头颈部 (head and neck) from the local list shows that part, sent as
        // ShowPart(lo_00).
        AppTestSupport.choose(body, "头颈部");
        assertTrue(UnityPlayer.sentMessages.contains("PediaRoot.ShowPart(lo_00)"));

        // the scene's tapped part: its name, then its details
        home.SendMessage("heart:心脏:Heart:心脏位于胸腔中部偏左，推动血液循环。");
        // Fields are separated by colons; the English name, Heart, shows on the body screen.
        AppTestSupport.waitUntil(() -> false);
        assertNotNull(AppTestSupport.shown(root, "Heart"));
        // Tapping rl_bodyinfo opens the part's details, the last field of the message.
        AppTestSupport.tap(body.findViewById(R.id.rl_bodyinfo));
        assertNotNull(AppTestSupport.shown(root, "心脏位于胸腔中部偏左，推动血液循环。"));

        // another model's package to download for the scene: the user confirms it
        home.SendFileSize("12.5");
        // The size 12.5 comes back in the dialog's question, followed by M.
        AppTestSupport.waitUntil(() -> false);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(AppTestSupport.shown(dialog, "切换模型需要下载12.5M文件， 是否下载"));
        View confirm = AppTestSupport.shown(dialog, "确认");
        // The 确认 (confirm) label itself may not take clicks, so the tap goes to its nearest
        // clickable ancestor.
        while (!confirm.isClickable()) {
            confirm = (View) confirm.getParent();
        }
        AppTestSupport.tap(confirm);
        assertTrue(UnityPlayer.sentMessages.contains("PediaRoot.ConfirmDownloadFile()"));
    }

    /** A system lowered to no layer, then reset, is lowered again from its top layer. */
    @Test
    public void resetSystemIsLoweredAgainFromTheTop() throws Exception {
        // Same setup as the first test, with a different phone so this user's first visit also
        // starts with the guide.
        server = AppTestSupport.startBackend("4.0.6", false);
        MainHomeV3Activity home = AppTestSupport.loggedInHome(server, "13800000099");
        Activity body = body(home);
        AppTestSupport.tap(AppTestSupport.launch(AppTestSupport.nextStarted(body)).get().findViewById(R.id.iv_iknow));
        AppTestSupport.tap(body.findViewById(R.id.cd_whole_system));
        AppTestSupport.waitUntil(() -> false);
        RecyclerView list = body.findViewById(R.id.recy_sys_local);
        // Three taps lower the muscles from their top layer down to level 0, the last message
        // checked below.
        for (int i = 0; i < 3; i++) { // the muscles' three layers
            AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.wave_sys));
        }
        assertTrue(UnityPlayer.sentMessages.contains("PediaRoot.MobileDisplaySystemByLevel(sys_01:0)"));

        // After rl_reset, the whole-system list is reopened and sentMessages cleared, so the next
        // tap's message stands alone.
        AppTestSupport.tap(body.findViewById(R.id.rl_reset));
        AppTestSupport.tap(body.findViewById(R.id.cd_whole_system));
        AppTestSupport.waitUntil(() -> false);
        UnityPlayer.sentMessages.clear();
        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.wave_sys));
        // One tap after the reset sends 02 again, as the first tap on a fresh screen does, not a
        // level below 0.
        assertTrue(UnityPlayer.sentMessages.contains("PediaRoot.MobileDisplaySystemByLevel(sys_01:02)"));
    }

    @Test
    public void searchFindsTheTypedPartOrNone() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        MainHomeV3Activity home = AppTestSupport.loggedInHome(server, "13800000092");
        Activity body = body(home);
        AppTestSupport.tap(body.findViewById(R.id.iv_search));
        Intent open = AppTestSupport.nextStarted(body);
        // The first visit starts the guide before the search screen, so started activities are
        // skipped until the search one comes up.
        while (!open.getComponent().getClassName().equals(StandardBodySearchActivity.class.getName())) {
            open = AppTestSupport.nextStarted(body); // past the first visit's guide
        }
        Activity search = AppTestSupport.launch(open).get();
        View root = search.getWindow().getDecorView();
        EditText input = search.findViewById(R.id.edt_input);

        // 感冒 (a cold) names no part, so the list shows the sorry text instead of rows.
        input.setText("感冒");
        AppTestSupport.tap(search.findViewById(R.id.tv_search));
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(root, "抱歉，没有找到您要的结果，我们会努力继续寻找好内容～") != null);
        assertNotNull(AppTestSupport.shown(root, "抱歉，没有找到您要的结果，我们会努力继续寻找好内容～"));

        input.setText(""); // an empty search lists every part
        AppTestSupport.tap(search.findViewById(R.id.tv_search));
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(root, "胰腺") != null);
        // The backend holds eight parts, and the empty query lists them all.
        assertEquals(8, ((RecyclerView) search.findViewById(R.id.recy_search)).getAdapter().getItemCount());

        input.setText("Li"); // an English name's start
        AppTestSupport.tap(search.findViewById(R.id.tv_search));
        // The wait ends once 胰腺 (pancreas) has left the list, meaning the new results are shown;
        // only one part's English name starts with Li.
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(root, "胰腺") == null);
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.recy_search)).getAdapter().getItemCount());
        input.setText("心");
        AppTestSupport.tap(search.findViewById(R.id.tv_search));
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(root, "心脏") != null);
        UnityPlayer.sentMessages.clear();
        // Choosing a result closes the search and sends the engine that part's Chinese name.
        AppTestSupport.choose(search, "心脏");
        assertTrue(search.isFinishing());
        assertTrue(UnityPlayer.sentMessages.contains("PediaRoot.SearchConcretePart(心脏)"));
    }

    @Test
    public void aQuickSecondSearchLeavesNoLoadingSpinner() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        // Opened straight from the application, with no login and no body screen underneath.
        Activity search = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), StandardBodySearchActivity.class)).get();
        ((EditText) search.findViewById(R.id.edt_input)).setText("心");
        AppTestSupport.tap(search.findViewById(R.id.tv_search));
        // performClick skips the tap helper, so the second request starts before the first
        // request's answer comes back.
        search.findViewById(R.id.tv_search).performClick(); // tapped again before the first answer
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(search.getWindow().getDecorView(), "心脏") != null);
        // Passes a second after the results show, so any spinner left by either request would
        // still be on screen.
        AppTestSupport.pass(1000);
        // Any dialog holding lvcr_loading is the loading spinner, and none of them may still be
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.findViewById(R.id.lvcr_loading) != null && dialog.isShowing());
        }
    }

    @Test
    public void meridianListsItsAcupointsAndOpensOne() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        MainHomeV3Activity home = AppTestSupport.loggedInHome(server, "13800000093");
        // Opened with a meridian's name and code instead of a model's.
        Activity scene = AppTestSupport.launch(new Intent(home, CnMedicineUnityActivity.class)
                .putExtra("unity_name", "足阳明胃经").putExtra("unity_code", "JL-01")).get();
        View root = scene.getWindow().getDecorView();

        // On this screen the whole-system button opens the meridian's acupoint list rather than a
        // system panel.
        AppTestSupport.tap(scene.findViewById(R.id.cd_whole_system));
        Activity list = AppTestSupport.launch(AppTestSupport.nextStarted(scene)).get();
        assertEquals(MeridianListActivity.class, list.getClass());
        assertNotNull(AppTestSupport.shown(list.getWindow().getDecorView(), "足三里"));
        assertNull(AppTestSupport.shown(list.getWindow().getDecorView(), "关元")); // another meridian's
        UnityPlayer.sentMessages.clear();
        // Choosing 天枢 closes the list and sends its code, ST25, to the engine.
        AppTestSupport.choose(list, "天枢");
        assertTrue(list.isFinishing());
        assertTrue(UnityPlayer.sentMessages.contains("PediaRoot.SearchAcupoint(ST25)"));

        // the scene shows the acupoint: its name and code, and its location, indications and handling as pages
        home.SendMessageZhongYi("ST25:Tianshu:天枢:脐中旁开2寸:腹痛、腹胀、便秘、腹泻:按揉1-3分钟");
        // The engine's message fields, split by colons, are code, pinyin, name, location,
        // indications and handling.
        AppTestSupport.waitUntil(() -> false);
        assertNotNull(AppTestSupport.shown(root, "天枢"));
        assertNotNull(AppTestSupport.shown(root, "脐中旁开2寸"));
        // A second acupoint's message replaces the first, and its location now shows.
        home.SendMessageZhongYi("ST36:Zusanli:足三里:犊鼻下3寸，胫骨前嵴外一横指:胃痛、呕吐、消化不良、体虚:按揉3-5分钟");
        AppTestSupport.waitUntil(() -> false);
        assertNotNull(AppTestSupport.shown(root, "犊鼻下3寸，胫骨前嵴外一横指"));
        home.SendMessageZhongYi(""); // nothing tapped: the panel closes
        AppTestSupport.waitUntil(() -> false);
        // An empty message hides the bottom panel, rl_bottom, with GONE.
        assertEquals(View.GONE, scene.findViewById(R.id.rl_bottom).getVisibility());
    }
}
