/*
 * Checks the vitality-points flow from the Me tab. Steps stored before login are synced, which
 * makes the step mission done; claiming it adds its points to the shown total and the backend
 * total and writes one record. Tapping a mission that is not done opens that mission's page and
 * claims nothing. The test drives the UI and confirms each step through the app's API service. The
 * find helper walks nested fragment managers to spot the opened page.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.foodplan.EChartDetailsFragment;
import com.galmelix.dhealth.mvp.view.activity.VitalityRecordActivity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.view.CommitButton;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.vellanor.common.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.BackendServer;

/** A mission done by the step sync is claimed and its points added and recorded; one not done opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone's screen: the mission list shows all three
public class PointsTest {
    /**
     * Each test assigns this before anything else, so tearDown can stop it.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncedStepsMissionIsClaimedOnce() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        // 9000 is above the 8000 steps in the first mission's name, which is why that mission
        // counts as done after the login sync.
        SpUtils.put("dhealth_steps", 9000); // counted the day before; synced at the day's first login
        MainHomeV3Activity home = MeTabTest.meTab(server, "13800000070");
        // The sync runs asynchronously after login, so the test waits until the backend lists the
        // first mission with user status "0" before opening the points screen.
        AppTestSupport.waitUntil(() -> "0".equals(HealthDataManager.getService().listMissions().blockingFirst().getData().get(0).getUserStatus()));

        AppTestSupport.tap(home.findViewById(R.id.ll_score));
        AppTestSupport.waitUntil(() -> home.findViewById(R.id.recy_activie) != null);
        RecyclerView missions = home.findViewById(R.id.recy_activie);
        TextView total = home.findViewById(R.id.tv_ingertal);
        // The list and the total load separately, so both must arrive before anything is read. The
        // w360dp-h640dp screen lets all three rows be laid out as children.
        AppTestSupport.waitUntil(() -> missions.getChildCount() == 3 && total.length() > 0);
        // Nothing is claimed yet, so the total is 0 even though the mission is done.
        assertEquals("0", total.getText().toString());
        assertEquals("每日步数超过8000步", MeTabTest.text(missions.getChildAt(0), R.id.tv_missionName));
        assertEquals("100活力值", ((TextView) home.findViewById(R.id.tv_body_point)).getText().toString());

        AppTestSupport.tap(button(missions, 0));
        // The claim is accepted once the button's status turns to 1.
        AppTestSupport.waitUntil(() -> button(missions, 0).getStatus() == 1);
        // Advances the main looper's clock two seconds, so tasks posted with a delay after the
        // claim run before the rows are read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.waitUntil(() -> missions.getChildCount() == 3);
        // The total goes from 0 to 20, the points added by the one claim.
        assertEquals("20", total.getText().toString());
        // Row 2 has status 2, the state in which a tap opens the mission's page instead of
        // claiming.
        assertEquals(2, button(missions, 2).getStatus());

        AppTestSupport.tap(button(missions, 2)); // 记录体重, not done: its page opens instead
        AppTestSupport.waitUntil(() -> find(home.getSupportFragmentManager(), EChartDetailsFragment.class));
        assertTrue(find(home.getSupportFragmentManager(), EChartDetailsFragment.class));
        // The backend total is still 20, because the tap on the unfinished mission claimed
        // nothing.
        assertEquals("20", HealthDataManager.getService().getTotalPoints().blockingFirst().getData());

        AppTestSupport.tap(home.findViewById(R.id.iv_integeral_record));
        Intent record = AppTestSupport.nextStarted(home);
        // Robolectric only records a started activity, so the recorded intent is launched here by
        // hand.
        VitalityRecordActivity records = AppTestSupport.<VitalityRecordActivity>launch(record).get();
        RecyclerView list = records.findViewById(R.id.recy_active_record);
        // Exactly one record, matching the single claim.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("每日步数超过8000步", MeTabTest.text(list.getChildAt(0), R.id.tv_taskname));
        assertEquals("+20", MeTabTest.text(list.getChildAt(0), R.id.tv_vitality));
    }

    private static CommitButton button(RecyclerView missions, int row) {
        return missions.getChildAt(row).findViewById(R.id.tv_commit);
    }

    /**
     * Searches depth-first over the manager's fragments and each one's child manager. It returns
     * true at the first instance of the type, and false for a manager with no fragments.
     */
    private static boolean find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) || find(f.getChildFragmentManager(), type)) {
                return true;
            }
        }
        return false;
    }
}
