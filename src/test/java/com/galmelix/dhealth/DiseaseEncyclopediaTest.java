/*
 * Walks the disease encyclopedia from the engine's entry point on home: the department list, the
 * diseases of a department, a disease's detail page and the body search. The search screen's hot
 * words, its empty-input toast, a search that finds a disease and one that finds nothing are
 * checked in turn. A fresh search screen then shows the recent words the earlier searches saved
 * for this user and deletes them. Lists are read through row, which lays the RecyclerView out so
 * its children exist.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.mvp.view.activity.DiseaseBodySearchActivity;
import com.galmelix.dhealth.mvp.view.activity.DiseaseDetailsActivity;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The engine's OnDiseasePediaClick opens the disease encyclopedia: departments, their diseases, a detail, and the search with hot and recent words. */
@RunWith(RobolectricTestRunner.class)
public class DiseaseEncyclopediaTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates its child views only when laid out, so it is measured and laid
        // out at 320 by 480 before a child is read.
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        return list.getChildAt(position);
    }

    private static String words(ViewGroup tags) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Joins the tag texts with commas, with no comma before the first, e.g. three tags
            // give "a,b,c".
            s.append(i == 0 ? "" : ",").append(((TextView) tags.getChildAt(i)).getText());
        }
        return s.toString();
    }

    @Test
    public void departmentsDiseasesDetailAndSearch() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        // The server is started inside the test, so tearDown stops the one started here.
        MainHomeV3Activity home = AppTestSupport.loggedInHome(server, "13800000091");

        // Calls the engine's callback directly with "1", as Unity would by name.
        home.OnDiseasePediaClick("1");
        Activity pedia = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        RecyclerView departments = pedia.findViewById(R.id.recy_disease);
        RecyclerView diseases = pedia.findViewById(R.id.recy_disease_2);
        // The first department's diseases load with the screen, one of them, before any department
        // is tapped.
        AppTestSupport.waitUntil(() -> diseases.getAdapter().getItemCount() == 1);
        assertEquals(3, departments.getAdapter().getItemCount());
        AppTestSupport.tap(row(departments, 1)); // 内分泌科
        AppTestSupport.waitUntil(() -> diseases.getAdapter().getItemCount() == 2);
        assertEquals("肥胖", ((TextView) row(diseases, 1).findViewById(R.id.tv_depart)).getText().toString());
        AppTestSupport.tap(row(diseases, 1));
        Intent detail = AppTestSupport.nextStarted(pedia);
        Activity page = AppTestSupport.launch(detail).get();
        assertEquals("肥胖", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The detail page loads the encyclopedia page for the tapped disease, id 103.
        assertEquals("https://portal.example/html/health-front/encyclopedia?id=103",
                shadowOf(AppTestSupport.web(page.findViewById(R.id.webview_disedetails))).getLastLoadedUrl());

        AppTestSupport.tap(pedia.findViewById(R.id.ll_search));
        Intent searchIntent = AppTestSupport.nextStarted(pedia);
        Activity search = AppTestSupport.launch(searchIntent).get();
        ViewGroup hot = search.findViewById(R.id.flout2);
        AppTestSupport.waitUntil(() -> hot.getChildCount() == 3);
        assertEquals("高血压,糖尿病,肥胖", words(hot));
        // With nothing typed the search shows a toast instead of searching.
        AppTestSupport.tap(search.findViewById(R.id.tv_search)); // nothing typed
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());

        // Tapping a hot word runs the search for that word and shows it in the header.
        AppTestSupport.tap(hot.getChildAt(1)); // 糖尿病
        RecyclerView found = search.findViewById(R.id.recy_disease);
        AppTestSupport.waitUntil(() -> found.getVisibility() == View.VISIBLE);
        assertEquals("2型糖尿病", ((TextView) row(found, 0).findViewById(R.id.tv_depart)).getText().toString());
        assertEquals("搜索（糖尿病)", ((TextView) search.findViewById(R.id.tv_searchCone)).getText().toString());
        ((EditText) search.findViewById(R.id.edt_searchcontent)).setText("感冒");
        // Clearing the toasts lets the wait below see only the toast from this search, not the
        // earlier empty-input one.
        ShadowToast.reset();
        AppTestSupport.tap(search.findViewById(R.id.tv_search));
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有搜索到相关信息", ShadowToast.getTextOfLatestToast());
        // A search with no hits hides the result list.
        assertEquals(View.GONE, found.getVisibility());

        // A fresh search screen is built from a copy of the earlier intent with its class set, so
        // the recent words are read again.
        Activity again = AppTestSupport.launch(new Intent(searchIntent).setClass(home, DiseaseBodySearchActivity.class)).get();
        ViewGroup recent = again.findViewById(R.id.flout1);
        AppTestSupport.waitUntil(() -> recent.getChildCount() == 2);
        // The two searched words come back newest first: the last one searched leads.
        assertEquals("感冒,糖尿病", words(recent)); // this user's, newest first
        AppTestSupport.tap(again.findViewById(R.id.iv_del_recent));
        AppTestSupport.waitUntil(() -> recent.getChildCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(DiseaseDetailsActivity.class.getName(), detail.getComponent().getClassName());
    }
}
