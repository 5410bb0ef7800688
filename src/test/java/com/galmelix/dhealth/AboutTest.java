/*
 * Opens the about activity against a server that reports a given latest version. It taps the
 * version row and checks that the update dialog shows that version. It then taps the policy row
 * and checks which web activity starts and which address extra it receives.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galmelix.dhealth.mvp.view.activity.GdoctorWebActivity;
import com.galmelix.dhealth.mvp.view.fragment.my.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** The about screen's manual update check (the splash's endpoints) and its policy link. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateCheckAndPolicy() throws Exception {
        server = AppTestSupport.startBackend("9.0.0", false);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AppTestSupport.tap(about.findViewById(R.id.rl_version));
        // The version check answers from another thread, so the test idles the main looper until a
        // dialog appears.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("9.0.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_version)).getText().toString());

        AppTestSupport.tap(about.findViewById(R.id.rl_personal));
        // Robolectric only records the start, so the test reads the intent rather than a running
        // screen.
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(GdoctorWebActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("https://health.example/html/app-front/privacy", policy.getStringExtra(GdoctorWebActivity.GCDOCTOR));
    }
}
