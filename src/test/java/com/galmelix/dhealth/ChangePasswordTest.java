/*
 * Checks a password change on the old-password screen against the backend, for a logged-in user.
 * Three submissions go through change, which fills the old, new and repeat fields, clears earlier
 * toasts, taps submit and waits for a toast. A wrong old password and a mismatched repeat are
 * refused with their toasts; the right old password with a matching repeat succeeds, closes the
 * screen and lets the new password log in.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galmelix.dhealth.mvp.view.activity.OldPwdUpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Changing the password with the old one, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000020", "old12345");
        AppTestSupport.loginAs("13800000020", "old12345");
        OldPwdUpdateActivity screen = Robolectric.buildActivity(OldPwdUpdateActivity.class).setup().get();

        change(screen, "bad12345", "new12345", "new12345");
        // The toast says the old password is wrong.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        change(screen, "old12345", "new12345", "new12346");
        // With the right old password, the repeat that differs still fails on the mismatch check.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        change(screen, "old12345", "new12345", "new12345");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Logging in with the new password shows the backend took the change.
        AppTestSupport.loginAs("13800000020", "new12345");
    }

    private static void change(OldPwdUpdateActivity screen, String old, String fresh, String again) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.update_pwd_old)).setText(old);
        ((EditText) screen.findViewById(R.id.update_pwd_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.update_pwd_affirm)).setText(again);
        // Clearing the toasts makes the wait below end only on this submission's own toast, not on
        // the one left by the previous submission.
        ShadowToast.reset();
        AppTestSupport.tap(screen.findViewById(R.id.btnSubmit));
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
