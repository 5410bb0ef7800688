/*
 * Exercises the whole encyclopedia's search for one logged-in user. Hot words load on opening, an
 * empty search shows a toast, and a search with the keyboard's search action opens a result screen
 * showing each kind's first hit and count. From that screen the tests open a kind's full list and
 * an exam's page, then search again for a word with no hits. A reopened search screen shows the
 * searched words as recent searches.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.mvp.view.activity.EncyclopediaSearchActivity;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The whole encyclopedia's search: hot and recent words, each kind's first hit and count, a kind's full list, nothing found. */
@RunWith(RobolectricTestRunner.class)
public class EncyclopediaSearchTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The RecyclerView is laid out at 320 by 480 so that its children exist before one is read.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        return list.getChildAt(position);
    }

    @Test
    public void searchFindsEachKindAndListsIt() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000093", "pass1234");
        AppTestSupport.loginAs("13800000093", "pass1234");

        Activity search = Robolectric.buildActivity(EncyclopediaSearchActivity.class).setup().get();
        ViewGroup hot = search.findViewById(R.id.flout2);
        AppTestSupport.waitUntil(() -> hot.getChildCount() == 3);
        assertEquals("心电图", ((TextView) hot.getChildAt(1)).getText().toString());
        EditText box = search.findViewById(R.id.edt_searchcontent);
        // onEditorAction with IME_ACTION_SEARCH fires the same handling as the keyboard's search
        // key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // nothing typed
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // The word is padded with spaces; it is trimmed before being searched and saved, as the
        // recent list shows "心".
        box.setText(" 心 ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity result = AppTestSupport.launch(AppTestSupport.nextStarted(search)).get();
        AppTestSupport.waitUntil(() -> result.findViewById(R.id.rl_body).getVisibility() == View.VISIBLE);
        // Each kind shows its match count and first hit; the disease and no-data sections stay
        // hidden while hits exist.
        assertEquals("2", text(result, R.id.tv_bodyCount)); // 心脏, 心肺联动
        assertEquals("心脏", text(result, R.id.tv_body_title));
        assertEquals("免费", text(result, R.id.tv_activityPoint));
        assertEquals("心电图", text(result, R.id.tv_exam_title));
        assertEquals(View.GONE, result.findViewById(R.id.rl_disease).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.rl_nodata).getVisibility());

        // Tapping the body section opens the full list of that kind, two entries here.
        AppTestSupport.tap(result.findViewById(R.id.ll_body));
        Activity atlas = AppTestSupport.launch(AppTestSupport.nextStarted(result)).get();
        RecyclerView atlasList = atlas.findViewById(R.id.recy_searchlist);
        AppTestSupport.waitUntil(() -> atlasList.getAdapter().getItemCount() == 2);
        assertEquals("20活力值", ((TextView) row(atlasList, 1).findViewById(R.id.tv_activityPoint)).getText().toString());
        assertEquals("3D人体构造", text(atlas, R.id.tv_subtitle));

        AppTestSupport.tap(result.findViewById(R.id.ll_exam));
        Activity exams = AppTestSupport.launch(AppTestSupport.nextStarted(result)).get();
        RecyclerView examList = exams.findViewById(R.id.recy_searchlist);
        AppTestSupport.waitUntil(() -> examList.getAdapter().getItemCount() == 1);
        AppTestSupport.tap(row(examList, 0));
        Activity page = AppTestSupport.launch(AppTestSupport.nextStarted(exams)).get();
        // The exam page is loaded with its id and the user's ut token.
        assertEquals("https://portal.example/html/health-front/exam?id=301&ut=" + UserManager.getInstance().getUt(),
                shadowOf(AppTestSupport.web(page.findViewById(R.id.webview_disedetails))).getLastLoadedUrl());

        // The result screen searches again in place; a word with no hits shows the no-data section
        // and hides the body section.
        EditText again = result.findViewById(R.id.edt_searchcontent);
        again.setText("感冒");
        again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitUntil(() -> result.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, result.findViewById(R.id.rl_body).getVisibility());

        // the searched words are the user's recent searches when the search opens again
        Activity reopened = Robolectric.buildActivity(EncyclopediaSearchActivity.class).setup().get();
        ViewGroup recent = reopened.findViewById(R.id.flout1);
        AppTestSupport.waitUntil(() -> recent.getChildCount() == 2);
        assertEquals("感冒", ((TextView) recent.getChildAt(0)).getText().toString());
        assertEquals("心", ((TextView) recent.getChildAt(1)).getText().toString());
    }
}
