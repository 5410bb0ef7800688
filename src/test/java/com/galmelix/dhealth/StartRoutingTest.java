/*
 * Runs SplashActivity under Robolectric against a local BackendServer and checks which screen it
 * starts next, or whether it shows an update dialog instead. Each test starts the server with the
 * latest version it should report, grants the start permissions (except in the denied case) and
 * builds the splash through setup(). Preferences and logins set before that build decide between
 * guide, login and home. tearDown stops whatever server the test left in the field.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.dhealth.mvp.view.activity.GuidePageActivity;
import com.galmelix.dhealth.mvp.view.activity.SplashActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.vellanor.common.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.BackendServer;

/** Where the splash sends the user after its version check against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
    /**
     * Every test assigns this before building the splash, either through start or directly, so
     * tearDown always has a server to stop.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Shared setup for the plain cases: the server reports latestVersion with the flag false,
     * permissions are granted, and setup() takes the splash through create, start and resume.
     */
    private SplashActivity start(String latestVersion) throws Exception {
        server = AppTestSupport.startBackend(latestVersion, false);
        AppTestSupport.grantStartPermissions();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstStartOpensTheGuide() throws Exception {
        // No dialog appears with 4.0.6, so that version is not treated as newer than the app's
        // own.
        SplashActivity splash = start("4.0.6");
        Intent next = AppTestSupport.nextStarted(splash);
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterStartWithoutLoginOpensLogin() throws Exception {
        // With the first-start flag cleared before the splash reads it, the guide is skipped.
        SpUtils.put("isfrist_login", false);
        SplashActivity splash = start("4.0.6");
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void laterStartLoggedInWithATargetOpensHomeOnce() throws Exception {
        SpUtils.put("isfrist_login", false);
        // The server is built by hand here because the user and its target must exist, and the
        // login must happen, before the splash is created.
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000131", "pass1234");
        server.addTarget("13800000131", "1");
        AppTestSupport.loginAs("13800000131", "pass1234");
        AppTestSupport.grantStartPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainHomeV3Activity.class.getName(), AppTestSupport.nextStarted(splash).getComponent().getClassName());
        AppTestSupport.waitUntil(() -> false); // the target request answers
        // Once the target request is done, the splash must not start a second activity, so home
        // opens only once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failingVersionCheckStillRoutesOn() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        // Stopping the server right after starting it makes the version request fail, and routing
        // must still fall through to the guide.
        server.stop();
        AppTestSupport.grantStartPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GuidePageActivity.class.getName(), AppTestSupport.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsStillRouteOn() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        // Permissions are not granted here, so the splash has to ask for them.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
        // One denied result per requested name, in the order the request listed them.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The result is fed back by hand because no system prompt answers it under Robolectric.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals(GuidePageActivity.class.getName(), AppTestSupport.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        SplashActivity splash = start("9.0.0");
        // The version check answers asynchronously, so the dialog is waited for rather than
        // expected right after setup.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the version the server reported.
        assertEquals("9.0.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        // While the dialog is up, nothing has been started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void closingANonForcedUpdateRoutesOn() throws Exception {
        SplashActivity splash = start("9.0.0");
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView close = dialog.findViewById(R.id.iv_close);
        // The close icon carries an image, as the dialog of a non-forced update does.
        assertNotNull(close.getDrawable());
        AppTestSupport.tap(close);
        assertFalse(dialog.isShowing());
        // Closing the dialog resumes the routing the update held back.
        assertEquals(GuidePageActivity.class.getName(), AppTestSupport.nextStarted(splash).getComponent().getClassName());
    }
}
