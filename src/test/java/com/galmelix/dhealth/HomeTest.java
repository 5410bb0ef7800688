/*
 * Drives the new home activity under Robolectric, against a backend started through
 * AppTestSupport. It checks that each bottom-tab selection moves the ViewPager to the matching
 * fragment, and that only the third page shows the Unity body container. Two tests seed a user
 * before the home opens and read the target RecyclerView's adapter: one user has a plan and a
 * weight recorded through the app's own HealthDataManager service, the other has no plans. The
 * last test calls the activity's Unity-facing methods directly and checks the progress views and
 * the messages collected by UnityPlayer. The server field is shared by openHome and the tests, and
 * tearDown stops it after every test.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v4.fragment.HomeUnityV4Fragment;
import com.galmelix.dhealth.v4.fragm.MainHomeV4Fragment;
import com.galmelix.dhealth.v4.fragment.DataJavaFragment;
import com.galmelix.dhealth.v4.fragment.MyV4Fragment;
import com.galmelix.dhealth.data.bean.We_Fat_Heart_Bean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v4.adapter.BloodTargetAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import stubserver.BackendServer;

/** The home shell: each bottom tab opens its page; the 3D body and its Unity calls. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Started either by a test that seeds users or lazily by openHome; tearDown stops it after
     * every test.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reuses a server the test has already started and seeded, so opening home never replaces
     * those users; a fresh backend is started only when none exists yet.
     */
    private MainHomeV3Activity openHome() throws Exception {
        if (server == null) {
            server = AppTestSupport.startBackend("4.0.6", false);
        }
        return AppTestSupport.openHome();
    }

    @Test
    public void eachTabOpensItsPage() throws Exception {
        MainHomeV3Activity home = openHome();
        BottomNavigationView tabs = home.findViewById(R.id.bottomNavigationView);
        ViewPager pager = home.findViewById(R.id.vp);
        // ids and pages are parallel arrays: index i is both the tab to select and the ViewPager
        // position it must reach.
        int[] ids = {R.id.navigation_home, R.id.navigation_find, R.id.navigation_ss, R.id.navigationm_personal};
        Class<?>[] pages = {MainHomeV4Fragment.class, DataJavaFragment.class, HomeUnityV4Fragment.class, MyV4Fragment.class};
        // Walking backwards selects the first tab last, after the pager has been moved away from
        // it.
        for (int i = ids.length - 1; i >= 0; i--) {
            tabs.setSelectedItemId(ids[i]);
            // The condition is constant false, so this wait never ends on the condition; it only
            // gives posted UI work time to run before the checks.
            AppTestSupport.waitUntil(() -> false);
            assertEquals(i, pager.getCurrentItem());
            // The adapter's item at position i must be an instance of the page class paired with
            // tab i.
            assertTrue(pages[i].isInstance(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
            // Only position 2, the HomeUnityV4Fragment page, shows rl_unitybody; every other tab
            // must leave it GONE.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, home.findViewById(R.id.rl_unitybody).getVisibility());
        }
    }

    /** A weight recorded on the stand-in shows on the dashboard of a user with a blood-pressure plan (its strip shows weight, BMI, heart rate). */
    @Test
    public void recordedWeightShowsOnTheDashboard() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000010", "abc12345");
        server.addTarget("13800000010", "1");
        AppTestSupport.loginAs("13800000010", "abc12345");
        String record = "{\"attributeValueList\":[{\"attributeCode\":\"weight\",\"value\":\"65.5\",\"inputTime\":\"2026-12-17 08:00:00\"}]}";
        // blockingFirst waits for the backend's answer, so the weight is stored before the home's
        // dashboard asks for it.
        HealthDataManager.getService().addAttributeValuesBatch(RequestBody.create(MediaType.parse("application/json"), record)).blockingFirst();

        MainHomeV3Activity home = openHome();
        RecyclerView targets = home.findViewById(R.id.rv_target);
        // Waits for both the adapter and at least one row, because the data arrives after the view
        // is created.
        AppTestSupport.waitUntil(() -> targets.getAdapter() != null && !((BloodTargetAdapter) targets.getAdapter()).getData().isEmpty());
        // The first row of the target strip is the weight entry.
        We_Fat_Heart_Bean.BmiDataBean weight = ((BloodTargetAdapter) targets.getAdapter()).getData().get(0);
        assertEquals("体重", weight.getName());
        assertEquals("65.5", weight.getValue());
    }

    /** A user without a plan opens home: the dashboard loads with no target row, and the app does not crash on the empty plan list. */
    @Test
    public void dashboardOfAUserWithoutPlansLoads() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000011", "abc12345");
        AppTestSupport.loginAs("13800000011", "abc12345");
        List<Throwable> crashes = new ArrayList<>();
        // RxJavaPlugins holds a process-wide handler; errors that no subscriber takes end up in
        // this list instead of being rethrown.
        RxJavaPlugins.setErrorHandler(crashes::add); // what would reach the phone's crash handler
        try {
            MainHomeV3Activity home = openHome();
            RecyclerView targets = home.findViewById(R.id.rv_target);
            // Waits for an error to arrive; the test expects none, so it relies on this wait
            // passing with the list still empty.
            AppTestSupport.waitUntil(() -> !crashes.isEmpty());
            assertEquals(List.of(), crashes);
            assertEquals(0, targets.getAdapter().getItemCount());
        } finally {
            // Resetting in finally keeps the collector from catching errors raised by later tests
            // in the same process.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** The centre button shows the 3D body; Unity's calls on the activity reach the home page, and its messages reach Unity. */
    @Test
    public void unityCallbacksReachTheHomePage() throws Exception {
        MainHomeV3Activity home = openHome();
        // The centre button selects page 2 without going through the bottom navigation.
        AppTestSupport.tap(home.findViewById(R.id.iv_tabadd));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp)).getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_unitybody).getVisibility());

        // Called as Unity would call it, with a percent and a part name; the percent is shown
        // after "加载中" and the name in tv_unity_desc.
        home.NotifyProgressPercent(40, "骨骼");
        AppTestSupport.waitUntil(() -> false);
        assertEquals("加载中40%", ((TextView) home.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("骨骼", ((TextView) home.findViewById(R.id.tv_unity_desc)).getText().toString());

        // sentMessages is static and keeps earlier calls, so it is emptied first to check only
        // what Awake sends.
        UnityPlayer.sentMessages.clear();
        home.Awake("");
        AppTestSupport.waitUntil(() -> !UnityPlayer.sentMessages.isEmpty());
        // The first message after Awake must be a call to Global.GetUTAndAgent, whatever its
        // arguments.
        assertTrue(UnityPlayer.sentMessages.get(0).startsWith("Global.GetUTAndAgent("));

        // Finishing a scene must hide the loading progress container.
        home.OnIndividualSceneFinish("body");
        AppTestSupport.waitUntil(() -> false);
        assertEquals(View.GONE, home.findViewById(R.id.rl_progress).getVisibility());
    }
}
