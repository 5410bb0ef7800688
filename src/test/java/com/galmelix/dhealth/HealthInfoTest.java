/*
 * Opens the health-information screen with a logged-in user and waits for its category tabs and
 * articles. It then follows an article, a banner and a result link from the banner's web page,
 * checking the URL of each page opened.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.mvp.view.activity.HealthInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** Health articles: the stand-in's categories as tabs, the hot and a category's articles, an article's page, a banner's page, the page's goResult. */
@RunWith(RobolectricTestRunner.class)
public class HealthInfoTest {
    /**
     * Started in the test and stopped after it.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Gives the URL that Robolectric's WebView shadow last recorded as loaded into the page's
     * wv_url view.
     */
    private static String url(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.wv_url)).getLastLoadedUrl();
    }

    @Test
    public void categoriesArticlesBannersAndPages() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000095", "pass1234");
        AppTestSupport.loginAs("13800000095", "pass1234");

        Activity info = Robolectric.buildActivity(HealthInfoActivity.class).setup().get();
        ViewPager pager = info.findViewById(R.id.vp_info);
        // The adapter and the diabetes article both appear only after the backend's categories and
        // hot list have loaded.
        AppTestSupport.waitUntil(() -> pager.getAdapter() != null
                && AppTestSupport.shown(info.getWindow().getDecorView(), "糖尿病患者如何选择主食") != null);
        assertEquals(4, pager.getAdapter().getCount()); // 热门, 高血压, 糖尿病, 饮食
        assertEquals("高血压", pager.getAdapter().getPageTitle(1));

        // Selecting the tab loads that category's list before its article can be chosen.
        AppTestSupport.choose(info, "高血压");
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(info.getWindow().getDecorView(), "家庭自测血压的正确方法") != null);
        AppTestSupport.choose(info, "家庭自测血压的正确方法");
        Activity article = AppTestSupport.launch(AppTestSupport.nextStarted(info)).get();
        assertTrue(url(article), url(article).startsWith("https://portal.example/html/info/detail?id=502"));

        android.view.ViewGroup banners = info.findViewById(R.id.info_banner);
        // Which banner is current decides the expected id: item 0 leads to article 501, any other
        // item to 504.
        int shown = ((ViewPager) banners.getChildAt(0)).getCurrentItem(); // the banners turn by themselves
        AppTestSupport.tap(banners);
        Activity banner = AppTestSupport.launch(AppTestSupport.nextStarted(info)).get();
        assertTrue(url(banner), url(banner).startsWith("https://portal.example/html/info/detail?id=" + (shown == 0 ? "501" : "504")));

        // Calls the page's goResult bridge with file id F77, and the result page's URL must carry
        // that id.
        AppTestSupport.callPage((WebView) banner.findViewById(R.id.wv_url), "JSInterface.goResult", "F77");
        Activity result = AppTestSupport.launch(AppTestSupport.nextStarted(banner)).get();
        assertTrue(url(result), url(result).contains("resultH.html?fileId=F77"));
    }
}
