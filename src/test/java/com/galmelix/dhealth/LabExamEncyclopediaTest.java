/*
 * Walks the lab-test and exam encyclopedia in Robolectric. The home activity's OnCheckPediaClick
 * starts the encyclopedia, where the category list drives the entry list. An entry or a search
 * result then starts a page whose WebView loads an address carrying the current user's ut. Each
 * activity is launched from the intent the previous screen started. The search is checked with an
 * empty query, a lab match, no match, and a word found in both lists; the second test opens the
 * search directly with a type extra. VerifySecondActivity is opened directly with the extras a
 * category would pass.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.mvp.view.activity.VerifyCheckSearchActivity;
import com.galmelix.dhealth.mvp.view.activity.VerifySecondActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The engine's OnCheckPediaClick opens the lab test and exam encyclopedia: categories, entries, an entry's page, the search. */
@RunWith(RobolectricTestRunner.class)
public class LabExamEncyclopediaTest {
    /**
     * Started fresh in each test and stopped by tearDown.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lays the list out at 320 by 480 first so its children exist; position is a child index,
     * which matches the adapter position only while the list is unscrolled.
     */
    private static String text(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static String url(Activity page) {
        // The page's WebView is found through AppTestSupport.web, and its shadow gives the last
        // address it loaded.
        return shadowOf(AppTestSupport.web(page.findViewById(R.id.webview_disedetails))).getLastLoadedUrl();
    }

    @Test
    public void categoriesEntriesDetailAndSearch() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        MainHomeV3Activity home = AppTestSupport.loggedInHome(server, "13800000092");

        home.OnCheckPediaClick("1");
        // OnCheckPediaClick only starts the encyclopedia; the test launches the activity from the
        // recorded intent.
        Activity pedia = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        RecyclerView categories = pedia.findViewById(R.id.recy_verify);
        RecyclerView entries = pedia.findViewById(R.id.recy_verify_2);
        // Two entries mean the first category's entries have loaded, and by then the category list
        // is filled.
        AppTestSupport.waitUntil(() -> entries.getAdapter().getItemCount() == 2);
        assertEquals(5, categories.getAdapter().getItemCount()); // two lab categories, then three exam ones
        assertEquals("血脂四项", text(entries, 0, R.id.tv_partMnet)); // the first category, 血液生化
        assertEquals("功能检查", text(categories, 4, R.id.tv_depart));
        AppTestSupport.tap(categories.getChildAt(4)); // 功能检查, an exam category
        // The count alone would still be 2 from the first category, so the wait also requires the
        // new second row.
        AppTestSupport.waitUntil(() -> entries.getAdapter().getItemCount() == 2
                && "人体成分分析".equals(text(entries, 1, R.id.tv_partMnet)));
        AppTestSupport.tap(entries.getChildAt(1));
        Activity page = AppTestSupport.launch(AppTestSupport.nextStarted(pedia)).get();
        assertEquals("人体成分分析", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The exam page's address must end with the current user's ut, read from UserManager when
        // the check runs.
        assertEquals("https://portal.example/html/health-front/exam?id=304&ut=" + UserManager.getInstance().getUt(), url(page));

        AppTestSupport.tap(pedia.findViewById(R.id.iv_search));
        Activity search = AppTestSupport.launch(AppTestSupport.nextStarted(pedia)).get();
        // Two children in flout2 show the search screen has finished filling that layout before
        // the test types.
        AppTestSupport.waitUntil(() -> ((android.view.ViewGroup) search.findViewById(R.id.flout2)).getChildCount() == 2);
        AppTestSupport.tap(search.findViewById(R.id.tv_search)); // nothing typed
        // An empty query is refused with a toast.
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        EditText box = search.findViewById(R.id.edt_searchcontent);
        box.setText("血脂");
        AppTestSupport.tap(search.findViewById(R.id.tv_search));
        RecyclerView labs = search.findViewById(R.id.recy_verify);
        // Lab results are shown by making rl_verfiy visible.
        AppTestSupport.waitUntil(() -> search.findViewById(R.id.rl_verfiy).getVisibility() == View.VISIBLE);
        assertEquals("血脂四项", text(labs, 0, R.id.tv_depart));
        AppTestSupport.tap(labs.getChildAt(0));
        Activity labPage = AppTestSupport.launch(AppTestSupport.nextStarted(search)).get();
        assertEquals("https://portal.example/html/health-front/lab?id=201&ut=" + UserManager.getInstance().getUt(), url(labPage));
        box.setText("感冒");
        // Clearing toasts first makes the wait below react only to the toast from this search.
        ShadowToast.reset();
        AppTestSupport.tap(search.findViewById(R.id.tv_search));
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有搜索到相关信息", ShadowToast.getTextOfLatestToast());

        // a category's own page, as the encyclopedia's grid opens it (type 1 exam, its code and name)
        Activity second = AppTestSupport.launch(new Intent(home, VerifySecondActivity.class)
                .putExtra("type", 1).putExtra("category", "XD").putExtra("title", "心电检查")).get();
        RecyclerView list = second.findViewById(R.id.recy_disease);
        // One row means the entries of the XD exam category have loaded.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("心电图", text(list, 0, R.id.tv_partMnet));
        assertEquals("心电检查", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aWordFoundInBothListsShowsLabAndExamEntries() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000093", "pass1234");
        AppTestSupport.loginAs("13800000093", "pass1234");
        // The type extra is passed here as the string "2".
        Activity search = Robolectric.buildActivity(VerifyCheckSearchActivity.class,
                new Intent().putExtra("type", "2")).setup().get();
        ((EditText) search.findViewById(R.id.edt_searchcontent)).setText("血"); // found among the exams (动态血压监测) and the labs (血脂四项)
        AppTestSupport.tap(search.findViewById(R.id.tv_search));
        // rl_check holds exam results; the wait ends once exams are shown, and the lab list must
        // be visible too.
        AppTestSupport.waitUntil(() -> search.findViewById(R.id.rl_check).getVisibility() == View.VISIBLE);
        assertEquals("动态血压监测", text(search.findViewById(R.id.recy_check), 0, R.id.tv_depart));
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_verfiy).getVisibility());
        assertEquals("血脂四项", text(search.findViewById(R.id.recy_verify), 0, R.id.tv_depart));
    }
}
