package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v4.fragment.HomeUnityV4Fragment;
import com.galmelix.dhealth.v4.fragm.MainHomeV4Fragment;
import com.galmelix.dhealth.v4.fragment.DataJavaFragment;
import com.galmelix.dhealth.v4.fragment.MyV4Fragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** The home shell: each bottom tab opens its page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachTabOpensItsPage() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        AppTestSupport.grantStartPermissions();
        AppTestSupport.connectStepService();
        MainHomeV3Activity home = Robolectric.buildActivity(MainHomeV3Activity.class).setup().get();
        AppTestSupport.waitUntil(() -> false);
        BottomNavigationView tabs = home.findViewById(R.id.bottomNavigationView);
        ViewPager pager = home.findViewById(R.id.vp);
        int[] ids = {R.id.navigation_home, R.id.navigation_find, R.id.navigation_ss, R.id.navigationm_personal};
        Class<?>[] pages = {MainHomeV4Fragment.class, DataJavaFragment.class, HomeUnityV4Fragment.class, MyV4Fragment.class};
        for (int i = ids.length - 1; i >= 0; i--) {
            tabs.setSelectedItemId(ids[i]);
            AppTestSupport.waitUntil(() -> false);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, home.findViewById(R.id.rl_unitybody).getVisibility());
        }
    }
}
