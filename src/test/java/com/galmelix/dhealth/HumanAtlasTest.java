package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.galmelix.dhealth.mvp.view.activity.HumanEncyclopediaActivity;
import com.galmelix.dhealth.mvp.view.activity.HumanStructorDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** F1 body atlas: the atlas page lists the stand-in's models, its system filter offers the body systems, a model opens its details. */
@RunWith(RobolectricTestRunner.class)
public class HumanAtlasTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void atlasListsFiltersAndOpensAModel() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000097", "pass1234");
        AppTestSupport.loginAs("13800000097", "pass1234");

        Activity atlas = Robolectric.buildActivity(HumanEncyclopediaActivity.class).setup().get();
        View root = atlas.getWindow().getDecorView();
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(root, "心脏") != null);

        AppTestSupport.tap(root.findViewById(R.id.rl_sys));
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(root, "循环系统") != null);
        assertNotNull(AppTestSupport.shown(root, "循环系统"));
        AppTestSupport.tap(root.findViewById(R.id.view_empty));

        AppTestSupport.choose(atlas, "心脏");
        assertEquals(HumanStructorDetailsActivity.class.getName(), AppTestSupport.nextStarted(atlas).getComponent().getClassName());
    }
}
