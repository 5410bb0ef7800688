/*
 * Drives the HISTORY02 disease-history screen against a BackendServer. A logged-in user picks
 * options and is stopped until the last option's name field is filled, then saves, and a reopened
 * screen shows the saved answers. The second test writes the answers through the API with no age
 * entry and checks that the screen restores them. Both tests share the open, tapOption and
 * selectedLook helpers, which need the option list loaded and the row laid out before they touch
 * it. status() reads the backend's flag for this history, blocking until it answers.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.data.bean.HistoryDatabean;
import com.galmelix.dhealth.mvp.view.activity.History_Disease_Activity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import stubserver.BackendServer;

/** A medical history (options from the app's data file) saved to the stand-in and shown again. */
@RunWith(RobolectricTestRunner.class)
public class MedicalHistoryTest {
    /**
     * Each test assigns this before doing anything else, so tearDown can stop it. A fresh backend
     * per test keeps users and saved answers apart.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void diseaseHistoryIsSavedAndRestored() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000070", "pass1234");
        AppTestSupport.loginAs("13800000070", "pass1234");
        // Before any answer is saved the backend gives the HISTORY02 flag as "0"; the same call
        // after saving must give "1".
        assertEquals("0", status().getHISTORY02());

        History_Disease_Activity screen = open();
        assertEquals("疾病史", text(screen, R.id.tv_title));
        // The yes choice is tapped before any option is used.
        AppTestSupport.tap(screen.findViewById(R.id.tv_history_yes));
        RecyclerView options = screen.findViewById(R.id.recy_hs2);
        tapOption(options, 1);
        // Row 1 and the last row are both picked, and the last one brings in the name and age
        // fields that the commit check then requires.
        tapOption(options, options.getAdapter().getItemCount() - 1); // "other": name and age wanted
        AppTestSupport.tap(screen.findViewById(R.id.tv_commit));
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edt_name)).setText("痛风");
        ((EditText) screen.findViewById(R.id.edt_age)).setText("45");
        // Commit again, now with both fields filled.
        AppTestSupport.tap(screen.findViewById(R.id.tv_commit));
        // The save completes asynchronously. The screen finishing shows that the save returned, so
        // the toast and the flag are read only after it.
        AppTestSupport.waitUntil(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", status().getHISTORY02());

        History_Disease_Activity again = open();
        // A second activity instance loads the saved answers. Waiting for ll_hd4 to become visible
        // keeps the field checks below from reading too early.
        AppTestSupport.waitUntil(() -> again.findViewById(R.id.ll_hd4).getVisibility() == View.VISIBLE);
        assertEquals("痛风", text(again, R.id.edt_name));
        assertEquals("45", text(again, R.id.edt_age));
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_hs2).getVisibility());
        // Only the option tapped earlier shows the selected colour; row 0 was never tapped.
        assertFalse(selectedLook(again, 0));
        assertTrue(selectedLook(again, 1));
    }

    /** A history saved with its name but without the age entry (three answers) is shown again. */
    @Test
    public void historyWithoutAgeIsRestored() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000071", "pass1234");
        AppTestSupport.loginAs("13800000071", "pass1234");
        // This screen is opened only to count the options, so "other" is the last index of
        // whatever list the app loads.
        int other = ((RecyclerView) open().findViewById(R.id.recy_hs2)).getAdapter().getItemCount() - 1;
        // Three attribute entries and no age. history02-2 holds the chosen positions joined by a
        // comma, for example "1,7" if the list has eight options, and history02-3 holds the name.
        String saved = new Gson().toJson(Map.of("attributeTypeCode", "HISTORY02", "attributeValueList", List.of(
                Map.of("attributeCode", "history02-1", "value", "0"),
                Map.of("attributeCode", "history02-2", "value", "1," + other),
                Map.of("attributeCode", "history02-3", "value", "痛风"))));
        // Saved through the same service call the app uses, blocking until the backend answers, so
        // the screen opened next finds the entry.
        HealthDataManager.getService().addAttributeValuesBatch(RequestBody.create(MediaType.parse("application/json"), saved)).blockingFirst();

        History_Disease_Activity screen = open();
        AppTestSupport.waitUntil(() -> screen.findViewById(R.id.ll_hd4).getVisibility() == View.VISIBLE);
        assertEquals("痛风", text(screen, R.id.edt_name));
        // With no age entry stored, the age field stays empty.
        assertEquals("", text(screen, R.id.edt_age));
        assertTrue(selectedLook(screen, 1));
    }

    /**
     * The options load asynchronously, and the wait for a non-empty adapter lets callers index
     * rows straight away. setup() takes the activity to resumed, and visible() attaches its window
     * so views get laid out.
     */
    private static History_Disease_Activity open() throws InterruptedException {
        Intent intent = new Intent().putExtra("code", "HISTORY02");
        History_Disease_Activity screen = Robolectric.buildActivity(History_Disease_Activity.class, intent).setup().visible().get();
        RecyclerView options = screen.findViewById(R.id.recy_hs2);
        AppTestSupport.waitUntil(() -> options.getAdapter().getItemCount() > 0);
        return screen;
    }

    private static void tapOption(RecyclerView options, int position) throws InterruptedException {
        // A row off screen has no view holder, so the row is scrolled into view and the wait lasts
        // until a layout pass binds it.
        options.scrollToPosition(position);
        AppTestSupport.waitUntil(() -> options.findViewHolderForAdapterPosition(position) != null);
        AppTestSupport.tap(options.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Whether the option chip shows in the selected colour. */
    private static boolean selectedLook(History_Disease_Activity screen, int position) {
        RecyclerView options = screen.findViewById(R.id.recy_hs2);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be bound on screen.
        TextView chip = options.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_disease);
        // Selection is judged by text colour alone: a colour equal to light_blue_body counts as
        // selected.
        return chip.getCurrentTextColor() == screen.getResources().getColor(R.color.light_blue_body);
    }

    private static String text(History_Disease_Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static HistoryDatabean status() {
        // Blocks on the first emission and returns its data object.
        return HealthDataManager.getService().getMedicalHistoryStatus().blockingFirst().getData();
    }
}
