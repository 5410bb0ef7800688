/*
 * Logs a user in, opens the Me tab, taps the user row and answers the image picker it starts with
 * a file the test writes. The app then uploads the file and saves the returned address in the
 * profile. The test downloads that address and compares the bytes one for one.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.BackendServer;

/** Me tab, tap the user row, pick an image: it is uploaded and its address saved as the avatar. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedImageBecomesTheAvatar() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000050", "pass1234");
        server.addTarget("13800000050", "1");
        AppTestSupport.loginAs("13800000050", "pass1234");
        MainHomeV3Activity home = AppTestSupport.openHome();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigationm_personal);
        // A condition that never holds makes waitUntil run all 200 of its rounds, about five
        // seconds, so the tab's own loading can finish.
        AppTestSupport.waitUntil(() -> false);

        AppTestSupport.tap(home.findViewById(R.id.rl_user));
        Intent picker = AppTestSupport.nextStarted(home);
        assertEquals(ImageSelector.PickActivity.class.getName(), picker.getComponent().getClassName());
        File image = new File(home.getCacheDir(), "face.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
        Files.write(image.toPath(), bytes);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getAbsolutePath());
        // receiveResult hands the picker's answer to the activity as if the picker had returned
        // it, with the paths under the library's result key.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));

        AppTestSupport.waitUntil(() -> avatar() != null);
        // The saved avatar is an address the server serves. Reading it back proves that the
        // uploaded bytes were kept, not just the path.
        try (InputStream in = new URL(avatar()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    private static String avatar() {
        return AppTestSupport.profile().getAvatar();
    }
}
