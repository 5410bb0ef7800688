/*
 * Drives the home screen's CallDetail with a disease code and checks three things: the dialog it
 * shows, the indicator list built from the user's stored height and weight, and the details
 * activity opened from that dialog. The user is created, logged in and given data through the
 * app's own API before home opens, because the sheet reads those records. A second code, with no
 * matching records, checks the empty case.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v3.activity.AbnormalIndicatorActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import stubserver.BackendServer;

/** The 3D body's CallDetail opens the abnormal-indicator sheet and its details, from the encyclopedia and the user's records. */
@RunWith(RobolectricTestRunner.class)
public class AbnormalIndicatorTest {
    private BackendServer server;

    @After
    public void tearDown() {
        // Runs after the test even when it fails, stopping the server the test started.
        server.stop();
    }

    private static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json"), text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void callDetailOpensTheIndicatorSheetAndDetails() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000090", "pass1234");
        AppTestSupport.loginAs("13800000090", "pass1234");
        // Height 170 and weight 80 give the BMI in the later assertion: 80 / 1.7² ≈ 27.7.
        HealthDataManager.getService().addUserInfo(json("{\"height\":\"170\"}")).blockingFirst();
        HealthDataManager.getService().addAttributeValuesBatch(json(
                "{\"attributeValueList\":[{\"attributeCode\":\"weight\",\"value\":\"80\",\"inputTime\":\"2026-12-17 08:00:00\"}]}")).blockingFirst();
        MainHomeV3Activity home = AppTestSupport.openHome();

        home.CallDetail("E66:0"); // the engine: obesity, its abnormal-indicator sheet
        // An earlier dialog may still be the latest one for a while, so the wait also checks the
        // title text and not just that some dialog exists.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && "肥胖".contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText()));
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        // The introduction text arrives from the network after the dialog shows, so the checks
        // below wait for it to be non-empty first.
        AppTestSupport.waitUntil(() -> !text(root, R.id.tv_easyintroduce).isEmpty());
        assertEquals("什么是肥胖？", text(root, R.id.tv_content));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_question_point).getVisibility());
        RecyclerView indicators = root.findViewById(R.id.recy_abnormal);
        assertEquals(1, indicators.getAdapter().getItemCount());
        // The RecyclerView creates no child views until it is measured and laid out. Without these
        // two calls, getChildAt(0) returns null.
        indicators.measure(0, 0);
        indicators.layout(0, 0, 320, 400);
        assertEquals("肥胖-体重指数-偏高", text(indicators.getChildAt(0), R.id.tv_title)); // BMI 27.7 over 23.9
        assertEquals(View.GONE, root.findViewById(R.id.rl_3dbody).getVisibility()); // no 3D model for it

        AppTestSupport.tap(root.findViewById(R.id.rl_boinfo_hide));
        Intent details = AppTestSupport.nextStarted(home);
        assertEquals(AbnormalIndicatorActivity.class.getName(), details.getComponent().getClassName());
        // Robolectric records the start request but does not run it, so the test builds the
        // activity from the captured intent.
        Activity page = AppTestSupport.launch(details).get();
        AppTestSupport.waitUntil(() -> "肥胖".equals(text(page.getWindow().getDecorView(), R.id.tv_title)));
        AppTestSupport.waitUntil(() -> !text(page.getWindow().getDecorView(), R.id.tv_easytreat).isEmpty());
        assertEquals("减少总热量摄入，增加有氧运动，必要时在医生指导下用药。", text(page.getWindow().getDecorView(), R.id.tv_easytreat));

        home.CallDetail("I10:0"); // hypertension: no blood pressure recorded, no indicator to show
        // Comparing against the first sheet makes the wait pass only once a new dialog has
        // replaced it.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != sheet && "高血压".contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText()));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_question_point).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.rl_3dbody).getVisibility());
    }
}
