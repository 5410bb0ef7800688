/*
 * Opens the guide screen and checks that it has four pages and that only the last one shows a
 * login button. It then clicks that button and checks that login starts and the first-launch flag
 * is cleared.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.mvp.view.activity.GuidePageActivity;
import com.galmelix.dhealth.mvp.view.fragment.login.LoginActivity;
import com.vellanor.common.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paging through the guide; its last page leads to login and marks the guide as seen. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void lastPageLeadsToLogin() throws Exception {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        // The pager sits somewhere inside splash_layout, so it is found by type rather than by id.
        ViewPager pager = find(guide.findViewById(R.id.splash_layout), ViewPager.class);
        assertEquals(4, pager.getAdapter().getCount());
        Fragment first = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        // The login button exists on every page but is hidden on the first.
        assertEquals(View.GONE, first.requireView().findViewById(R.id.tv_loginto).getVisibility());

        pager.setCurrentItem(3);
        AppTestSupport.waitUntil(() -> true);
        Fragment last = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3);
        TextView login = last.requireView().findViewById(R.id.tv_loginto);
        assertEquals("数据安全保护", ((TextView) last.requireView().findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, login.getVisibility());

        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The default true would survive if the guide never wrote the key, so false shows that the
        // click saved it.
        assertFalse((Boolean) SpUtils.get("isfrist_login", true));
    }

    /**
     * Depth-first search that returns the first view of the type, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
