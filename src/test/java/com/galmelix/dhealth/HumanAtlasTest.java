/*
 * Exercises the body-atlas screens in Robolectric, with a logged-in user on a backend started
 * through AppTestSupport. The first test opens the atlas list and applies the system filter by
 * tapping rl_sys and choosing a system. It then follows one model to its details activity through
 * the started intent. The second test opens the details for one model and checks its fields and
 * related entries. It then taps the download ring twice: first with the backend property pointed
 * where nothing answers, so the download fails and nothing is recorded; then with the address
 * restored, so the package lands on disk and one AbCacheBean row is stored.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmelix.dhealth.greendao.beans.AbCacheBean;
import com.galmelix.dhealth.mvp.view.activity.HumanEncyclopediaActivity;
import com.galmelix.dhealth.mvp.view.activity.HumanStructorDetailsActivity;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** Body atlas: the atlas page's filters narrow the stand-in's models, a model opens its details, its package downloads and is recorded. */
@RunWith(RobolectricTestRunner.class)
public class HumanAtlasTest {
    /**
     * Each test starts its own backend; tearDown stops it.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void systemFilterNarrowsTheModelsAndOneOpensItsDetails() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000097", "pass1234");
        AppTestSupport.loginAs("13800000097", "pass1234");

        // setup() takes the activity through create, start and resume, so its list load begins.
        Activity atlas = Robolectric.buildActivity(HumanEncyclopediaActivity.class).setup().get();
        View root = atlas.getWindow().getDecorView();
        // A pancreas entry on screen means the unfiltered model list has loaded.
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(root, "胰腺") != null);

        AppTestSupport.tap(root.findViewById(R.id.rl_sys));
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(root, "循环系统") != null);
        AppTestSupport.choose(atlas, "循环系统");
        // The filter's effect is awaited through the pancreas entry disappearing, since that model
        // belongs to another system.
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(root, "胰腺") == null);
        assertNull(AppTestSupport.shown(root, "胰腺"));
        assertNotNull(AppTestSupport.shown(root, "主动脉"));

        AppTestSupport.choose(atlas, "心脏");
        // Choosing the heart starts the details activity; the test checks the recorded intent
        // rather than launching it.
        Intent details = AppTestSupport.nextStarted(atlas);
        assertEquals(HumanStructorDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("XH-01", details.getStringExtra("atlasCode"));
    }

    @Test
    public void detailsDownloadThePackageOnceTheNetworkIsBack() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000098", "pass1234");
        AppTestSupport.loginAs("13800000098", "pass1234");
        // Reused for both launches; the details activity reads the model code from the atlasCode
        // extra.
        Intent heart = new Intent(RuntimeEnvironment.getApplication(), HumanStructorDetailsActivity.class).putExtra("atlasCode", "XH-01");

        Activity details = AppTestSupport.launch(heart).get();
        // "获取" appearing means the details have loaded and the download control is ready.
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(details.getWindow().getDecorView(), "获取") != null);
        assertEquals("心脏", text(details, R.id.tv_subTitle));
        assertEquals("循环系统", text(details, R.id.tv_sys));
        assertEquals("胸部", text(details, R.id.tv_local));
        assertEquals("免费", text(details, R.id.tv_activityPoint));
        assertNotNull(AppTestSupport.shown(details.getWindow().getDecorView(), "高血压")); // the disease naming it
        assertNotNull(AppTestSupport.shown(details.getWindow().getDecorView(), "主动脉")); // another model of its system
        AppTestSupport.choose(details, "血脂四项"); // a related lab test opens as one
        // The default of -2 tells a missing detailstype extra apart from the expected 0.
        assertEquals(0, AppTestSupport.nextStarted(details).getIntExtra("detailstype", -2));

        // Kept so the backend address can be restored before the second launch.
        String backend = System.getProperty("dhealth.backend");
        System.setProperty("dhealth.backend", "http://127.0.0.1:9"); // no network: nothing answers
        AppTestSupport.tap(details.findViewById(R.id.proring));
        // Robolectric only records started services, so the test waits for the start request,
        // builds the download service from that intent and runs create and startCommand itself.
        AppTestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        String url = "https://assets.example/files/ab/XH-01";
        String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.galmelix.dhealth/files/PediaABCache/XH-01";
        // With the address unreachable, the download for this url and target path ends in the
        // error status.
        AppTestSupport.waitUntil(() -> FileDownloader.getImpl().getStatus(url, path) == FileDownloadStatus.error);
        assertEquals(FileDownloadStatus.error, FileDownloader.getImpl().getStatus(url, path));
        assertEquals("等待中.", text(details, R.id.tv_download));
        // A failed download must leave no row in the cache table.
        assertTrue(downloaded().isEmpty());

        System.setProperty("dhealth.backend", backend);
        // A new details activity, opened after the address is restored, starts the download again
        // from scratch.
        Activity again = AppTestSupport.launch(heart).get();
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(again.getWindow().getDecorView(), "获取") != null);
        AppTestSupport.tap(again.findViewById(R.id.proring));
        AppTestSupport.waitUntil(() -> "打开".equals(text(again, R.id.tv_download)));
        assertEquals("打开", text(again, R.id.tv_download));
        List<AbCacheBean> rows = downloaded();
        assertEquals(1, rows.size());
        assertEquals("XH-01", rows.get(0).getAbCode());
        // The file on disk must hold 2.1 × 1024 × 1024 bytes, rounded to whole bytes.
        assertEquals(Math.round(2.1f * 1024 * 1024), new File(rows.get(0).getPath()).length());
    }

    private static List<AbCacheBean> downloaded() {
        // Reads every row of the download cache table through the application's DAO session.
        return AppApplication.getInstance().getDaoSession().getEncylopeABeanDao().loadAll();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
