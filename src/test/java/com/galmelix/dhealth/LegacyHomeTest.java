package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.mvp.view.activity.HealthyHabitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** I1-I4, the old tabbed home's jobs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LegacyHomeTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000092", "pass1234");
        AppTestSupport.loginAs("13800000092", "pass1234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** I3: a habit checked in is kept by the backend and shows as kept one day; checking it again takes it back. */
    @Test
    public void habitCheckInIsStored() throws Exception {
        HealthyHabitActivity page = Robolectric.buildActivity(HealthyHabitActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recy_healthyrabit);
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("喝水", ((TextView) list.getChildAt(0).findViewById(R.id.tv_habitname)).getText().toString());
        assertEquals("已坚持0天", ((TextView) list.getChildAt(0).findViewById(R.id.tv_habittime)).getText().toString());

        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.ll_bunch));
        AppTestSupport.waitUntil(() -> "已坚持1天".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_habittime)).getText().toString()));
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已坚持1天", ((TextView) list.getChildAt(0).findViewById(R.id.tv_habittime)).getText().toString());
        assertEquals("已坚持0天", ((TextView) list.getChildAt(1).findViewById(R.id.tv_habittime)).getText().toString());

        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.ll_bunch));
        AppTestSupport.waitUntil(() -> "已坚持0天".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_habittime)).getText().toString()));
        assertEquals("取消打卡成功", ShadowToast.getTextOfLatestToast());
    }
}
